package com.dorrito.dispatch.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CallApi {
    /**
     * This method is used for authenticate login id and password
     */
    @POST("login")
    Call<ResponseBody> loginUser(@Header("authorization") String strToken, @Body RequestBody objRequestBody);


    /**
     * This method is used for fetching conductor list
     */
    @GET("ConductorList")
    Call<ResponseBody> getConductorList(@Header("authorization") String strToken);

    /**
     * This method is used for fetching conductor assigned trip
     */
    @POST("GetConductorAssignedTrip")
    Call<ResponseBody> getAssignedTrip(@Header("authorization") String strToken, @Body RequestBody objRequestBody);


    /**
     * This method is used for fetching passenger manifest
     */
    @POST("PassengersManifest")
    Call<ResponseBody> getPassengerManifest(@Header("authorization") String strToken, @Body RequestBody objRequestBody);


    /**
     * This method is used for check in and check out passenger
     */
    @POST("PassengerCheckIn")
    Call<ResponseBody> checkInPassenger(@Header("authorization") String strToken, @Body RequestBody objRequestBody);

    @POST("PassengerCheckOut")
    Call<ResponseBody> checkOutPassenger(@Header("authorization") String strToken, @Body RequestBody objRequestBody);


    @POST("OffLinePassengerCheckInOut")
    Call<ResponseBody> offlineCheckInOutPassenger(@Header("authorization") String strToken, @Body RequestBody objRequestBody);

    /**
     * This is used to fetch order list for particular conductor
     */
    @POST("ConsignmentHandOverList")
    Call<ResponseBody> getLoadingSheet(@Header("authorization") String strToken, @Body RequestBody objRequestBody);
    @POST("ConsignmentHandOverAccept")
    Call<ResponseBody> acceptOrRejectConsignment(@Header("authorization") String strToken, @Body RequestBody objRequestBody);

    /**
     * This is used to get consignment details
     */
    @POST("ConsignmentItemDetails")
    Call<ResponseBody> getConsignmentDetails(@Header("authorization") String strToken, @Body RequestBody objRequestBody);

    /**
     * This is used for sending consignment check in response
     */
    @POST("ConsignmentItemCheckIn")
    Call<ResponseBody> checkInConsignment(@Header("authorization") String strToken, @Body RequestBody objRequestBody);

    @POST("ConsignmentItemCheckOut")
    Call<ResponseBody> checkOutConsignment(@Header("authorization") String strToken, @Body RequestBody objRequestBody);

    @GET("BusesVanList")
    Call<ResponseBody> getAllBusAndVan(@Header("authorization") String strToken);
}
