/*
 * Retrofit declaration of the config endpoint. It sends the given map as the body of a POST and is
 * answered by a CommonResponse wrapping the list of PlacementEntity.
 */
package com.ralrilor.app.paylibrary.network.service;

import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConfigService {

    /**
     * The path is relative, so it resolves against the Retrofit base URL. The returned Call sends
     * nothing until it is executed or enqueued.
     */
    @POST("config")
    Call<CommonResponse<ArrayList<PlacementEntity>>> getConfig(@Body Map<String, Object> params);
}
