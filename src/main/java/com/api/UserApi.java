/*
 * Declares the Retrofit POST endpoints of the account, VIP, order and file requests. Each endpoint
 * takes its JSON body as a string-keyed map and returns an RxJava Observable of the parsed answer.
 */
package com.api;

import com.api.bean.BaseBean;
import com.api.bean.CancleLoginBean;
import com.api.bean.LoginBean;
import com.api.bean.PayInfoBean;
import com.api.bean.VipInfoBean;
import com.api.bean.VipPriceBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Requests to the app's server about the account, VIP and orders; each body is a JSON object.
 */
public interface UserApi {
    @POST("api/User/LoginWx")
    Observable<BaseBean<LoginBean>> loginWx(@Body Map<String, Object> params);

    @POST("api/Vip/VipPrice")
    Observable<BaseBean<VipPriceBean>> vipPrice(@Body Map<String, Object> params);

    @POST("api/Vip/VipInfo")
    Observable<BaseBean<VipInfoBean>> vipInfo(@Body Map<String, Object> params);

    @POST("api/Pay/PayInfo")
    Observable<BaseBean<PayInfoBean>> payInfo(@Body Map<String, Object> params);

    @POST("api/User/CancelLogin")
    Observable<BaseBean<CancleLoginBean>> cancleLogin(@Body Map<String, Object> params);

    /**
     * Unlike the other endpoints, this answer comes back as a String rather than inside a BaseBean
     * envelope, so there is no code to check.
     */
    @POST("api/IosData/ListFileContent")
    Observable<String> fileData(@Body Map<String, Object> params);
}
