/*
 * Implements the file content request by posting the file name in a JSON body map through a
 * Retrofit ApiServer. The server base URL is built when the object is created.
 */
package com.calravel.recorder.ui.mvvm;

import com.calravel.recorder.ui.mvvm.api.ApiServer;
import com.syrifen.liblibrary.http.http.HttpSir;
import com.syrifen.liblibrary.mvvm.BaseModuleImpl;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FileMessageModelIml extends BaseModuleImpl {
    private ApiServer apiServer = HttpSir.create(ApiServer.class, "http://files_api.example".replaceAll("_", ""));

    public Observable<String> fileMessage(String fileName) {
        Map<String, Object> map = new HashMap<>();
        // The server expects the key "FileName"; it is the only field sent.
        map.put("FileName", fileName);
        return apiServer.listFileContent(map);
    }
}
