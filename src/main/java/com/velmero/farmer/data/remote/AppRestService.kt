/*
 * Retrofit turns each method into an HTTP call whose answer is parsed into the declared model and
 * emitted by the Observable. POST methods marked FormUrlEncoded send their map as a form body, GET
 * methods put Query and QueryMap values in the URL, and the token parameter becomes the
 * Authorization header. A null token or a null Query value is simply left out. A null value inside
 * a FieldMap or QueryMap makes Retrofit throw, which is why these maps take only non-null values.
 */
package com.velmero.farmer.data.remote

import com.velmero.farmer.data.model.BankCardListResponse
import com.velmero.farmer.data.model.BannerResponse
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.CheckPayPasswordResponse
import com.velmero.farmer.data.model.CodeResponse
import com.velmero.farmer.data.model.LogisticsResponse
import com.velmero.farmer.data.model.OrderListResponse
import com.velmero.farmer.data.model.ProductDetailResponse
import com.velmero.farmer.data.model.ProductListResponse
import com.velmero.farmer.data.model.ProductSubsidiaryResponse
import com.velmero.farmer.data.model.ScanCartGroup
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.data.model.VersionResponse
import com.velmero.farmer.data.model.WalletDetailResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The shop server's REST paths, relative to the base URL that RemoteServiceProvider gives.
 */
interface AppRestService {
    @GET("getVersion")
    fun getVersion(): Observable<VersionResponse>

    /**
     * The form fields come from AppRepositoryImpl.sendCode: "secret" and "type".
     */
    @FormUrlEncoded
    @POST("sendCode")
    fun sendCode(@FieldMap fields: Map<String, String>): Observable<CodeResponse>

    @FormUrlEncoded
    @POST("login")
    fun login(@FieldMap fields: Map<String, String>): Observable<BaseResponse<String>>

    /**
     * With a null token the request goes out with no Authorization header at all.
     */
    @GET("getUserInfo")
    fun getUserInfo(@Header("Authorization") token: String?): Observable<UserResponse>

    @FormUrlEncoded
    @POST("saveUserInfo")
    fun saveUserInfo(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("changeAddress")
    fun changeAddress(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<UserResponse>

    /**
     * type is non-null here, so the "type" query parameter is always present.
     */
    @GET("getBanner")
    fun getBanner(@Query("type") type: String): Observable<BannerResponse>

    /**
     * bucket is required, while a null token is simply left out.
     */
    @GET("getQiNiuToken")
    fun getQiNiuToken(@Header("Authorization") token: String?, @Query("bucket") bucket: String): Observable<BaseResponse<String>>

    @Multipart
    @POST
    fun uploadQiNiu(@Url url: String, @Part("token") upToken: RequestBody, @Part("key") key: RequestBody,
                    @Part file: MultipartBody.Part): Observable<Map<String, Any>>

    @FormUrlEncoded
    @POST("commitAuthentication")
    fun commitAuthentication(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @GET("getProductSubsidiary")
    fun getProductSubsidiary(): Observable<ProductSubsidiaryResponse>

    /**
     * Each entry of query is appended as a URL parameter, in the map's iteration order.
     */
    @GET("getProductList")
    fun getProductList(@Header("Authorization") token: String?, @QueryMap query: Map<String, String>): Observable<ProductListResponse>

    /**
     * A null id leaves the "id" parameter out entirely.
     */
    @GET("getProductDetail")
    fun getProductDetail(@Header("Authorization") token: String?, @Query("id") id: String?): Observable<ProductDetailResponse>

    @FormUrlEncoded
    @POST("addProduct")
    fun addProduct(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("updateProduct")
    fun updateProduct(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("delProduct")
    fun delProduct(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    /**
     * The answer's data is a list of shop groups, each deserialized into a ScanCartGroup with its
     * products list.
     */
    @GET("queryProduct")
    fun queryProduct(@Header("Authorization") token: String?, @Query("code") code: String?): Observable<BaseResponse<List<ScanCartGroup>>>

    /**
     * The form carries the single field "products" built by AppRepositoryImpl.placeOrder.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    fun placeOrder(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<List<String>>>

    @GET("getOrderList")
    fun getOrderList(@Header("Authorization") token: String?, @QueryMap query: Map<String, String>): Observable<OrderListResponse>

    @FormUrlEncoded
    @POST("confirmSend")
    fun confirmSend(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    /**
     * Sent with no Authorization header.
     */
    @GET("getLogistics")
    fun getLogistics(@QueryMap query: Map<String, String>): Observable<LogisticsResponse>

    @GET("checkPayPassword")
    fun checkPayPassword(@Header("Authorization") token: String?): Observable<CheckPayPasswordResponse>

    /**
     * A POST that still puts userId in the URL query, beside the form body, and sends no
     * Authorization header.
     */
    @FormUrlEncoded
    @POST("changePayPassword")
    fun changePayPassword(@Query("userId") userId: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("reSetPwd")
    fun reSetPwd(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    /**
     * Whatever the caller puts in the map travels as query parameters.
     */
    @GET("getWalletDetail")
    fun getWalletDetail(@Header("Authorization") token: String?, @QueryMap query: Map<String, String>): Observable<WalletDetailResponse>

    @GET("getBankCardList")
    fun getBankCardList(@Header("Authorization") token: String?): Observable<BankCardListResponse>

    @FormUrlEncoded
    @POST("addBankCard")
    fun addBankCard(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("deleteBankCard")
    fun deleteBankCard(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("applyWithdraw")
    fun applyWithdraw(@Header("Authorization") token: String?, @FieldMap fields: Map<String, String>): Observable<BaseResponse<Any>>
}
