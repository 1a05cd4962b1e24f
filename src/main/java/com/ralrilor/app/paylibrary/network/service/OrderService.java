/*
 * Retrofit declarations of three order endpoints. Each is a POST that takes a map as its body and
 * returns a CommonResponse. save answers with an OrderBean, checkUpGoogle with a
 * GoogleCheckUpInfo, and list with a RetDate page of AssetFlowBean entries. Each method returns a
 * Call that sends nothing until it is executed or enqueued.
 */
package com.ralrilor.app.paylibrary.network.service;

import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.RetDate;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.GoogleCheckUpInfo;
import com.ralrilor.app.paylibrary.network.response.entity.OrderBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderService {

    @POST("order/save")
    Call<CommonResponse<OrderBean>> save(@Body Map<String, Object> params);

    @POST("order/checkUpGoogle")
    Call<CommonResponse<GoogleCheckUpInfo>> checkUpGoogle(@Body Map<String, Object> params);

    @POST("order/list")
    Call<CommonResponse<RetDate<AssetFlowBean>>> list(@Body Map<String, Object> params);
}
