/*
 * Declares the Retrofit POST endpoint that returns a file's content as a raw string.
 */
package com.calravel.recorder.ui.mvvm.api;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiServer {

    @POST("api/IosData/ListFileContent")
    Observable<String> listFileContent(@Body Map<String, Object> params);
}
