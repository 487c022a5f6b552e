package com.norvevo.tms.repos;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * TMS 服务端接口
 */
public interface RepoService {

    /** 发送短信验证码，成功时正文为 "success" */
    @FormUrlEncoded
    @POST("driver/verifyCode")
    Call<String> getVerifyCode(@Field("phone") String phone);

    /** 参数 phone、verifyCode；成功时 code 为 1，data.driverId 为司机 id */
    @FormUrlEncoded
    @POST("driver/login")
    Call<ResponseBean<Map<String, String>>> login(@FieldMap Map<String, String> params);

    /** 上报司机位置；应答 status 决定上报频率 */
    @FormUrlEncoded
    @POST("driver/{userId}/location")
    Call<ResponseBean> postLocation(@Path("userId") String userId, @FieldMap Map<String, String> params);
}
