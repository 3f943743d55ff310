/*
 * Retrofit service for captcha, SMS code, login and the version check. Each call returns an rx
 * Observable of a ResultBean; the code endpoints use a raw ResultBean with an untyped data field.
 * FormUrlEncoded posts send the map as form fields, while the GET sends it as query parameters.
 * The paths are relative, so they resolve against the base URL the Retrofit instance is built
 * with.
 */
package com.tallenia.seventeenlove.http;

import com.tallenia.seventeenlove.bean.LoginResult;
import com.tallenia.seventeenlove.bean.ResultBean;
import com.tallenia.seventeenlove.bean.UpdateInfo;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 接口请求地址统一处理类
 */
public interface AppApi {
    @FormUrlEncoded
    @POST("fundraiseapi/user/wap/generatecode")
    Observable<ResultBean> generateCode(@FieldMap Map<String, Object> params);

    @GET("fundraiseapi/user/fundraiseuser/showCaptchPic")
    Observable<ResultBean> imageCode(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("fundraiseapi/user/fundraiseuser/sendcode")
    Observable<ResultBean> sendCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("fundraiseapi/user/fundraiseuser/applogin")
    Observable<ResultBean<LoginResult>> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("fundraiseapi/appconfig/current")
    Observable<ResultBean<UpdateInfo>> version(@FieldMap Map<String, Object> params);

}
