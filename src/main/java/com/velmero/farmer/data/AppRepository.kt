/*
 * Declares every server call as an RxJava Observable; AppRepositoryImpl implements it by
 * forwarding to the Retrofit AppRestService. Map arguments may hold null values, which are dropped
 * before sending, so callers can put optional fields in without checking them.
 */
package com.velmero.farmer.data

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

/**
 * Every call the presenters make to the shop server; token is the "Bearer ..." header value.
 */
interface AppRepository {
    /**
     * Sent without a token, like getBanner, getProductSubsidiary and getLogistics.
     */
    fun getVersion(): Observable<VersionResponse>

    /** type "1" login, "2" find pay password; secret is the RSA-encrypted phone. */
    fun sendCode(secret: String?, type: String): Observable<CodeResponse>

    /** data is the new token. */
    fun login(phone: String?, code: String?): Observable<BaseResponse<String>>

    fun getUserInfo(token: String?): Observable<UserResponse>

    /**
     * The map becomes the form body, and entries with null values are left out of the request.
     */
    fun saveUserInfo(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * address is sent as the form field "address"; the answer is the user info.
     */
    fun changeAddress(token: String?, address: String?): Observable<UserResponse>

    /**
     * type goes into the query string as "type".
     */
    fun getBanner(type: String): Observable<BannerResponse>

    /** data is an upload token of the given QiNiu bucket (Constants.QiNiuToken). */
    fun getQiNiuToken(token: String?, bucket: String): Observable<BaseResponse<String>>

    /** Uploads the file at path to QiNiu under key; the answer holds "key" and "hash". */
    fun uploadQiNiu(upToken: String?, key: String?, path: String?): Observable<Map<String, Any>>

    fun commitAuthentication(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    fun getProductSubsidiary(): Observable<ProductSubsidiaryResponse>

    /**
     * The map becomes query parameters rather than a form body, minus its null-valued entries.
     */
    fun getProductList(token: String?, map: Map<String, String?>): Observable<ProductListResponse>

    fun getProductDetail(token: String?, id: String?): Observable<ProductDetailResponse>

    fun addProduct(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    fun updateProduct(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * id is sent as the single form field "id".
     */
    fun delProduct(token: String?, id: String?): Observable<BaseResponse<Any>>

    /**
     * code is sent as the query parameter "code"; the answer groups the found products by shop.
     */
    fun queryProduct(token: String?, code: String?): Observable<BaseResponse<List<ScanCartGroup>>>

    /** json: the PayProductListInfo list; data holds the new order numbers. */
    fun placeOrder(token: String?, json: String?): Observable<BaseResponse<List<String>>>

    /**
     * The map becomes query parameters, as in getProductList.
     */
    fun getOrderList(token: String?, map: Map<String, String?>): Observable<OrderListResponse>

    fun confirmSend(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    fun getLogistics(map: Map<String, String?>): Observable<LogisticsResponse>

    /**
     * The answer's data carries isPassword, which is false by default.
     */
    fun checkPayPassword(token: String?): Observable<CheckPayPasswordResponse>

    /**
     * Takes userId in place of a token; it is sent as the query parameter "userId", with no
     * Authorization header.
     */
    fun changePayPassword(userId: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    fun reSetPwd(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * The map becomes query parameters.
     */
    fun getWalletDetail(token: String?, map: Map<String, String?>): Observable<WalletDetailResponse>

    fun getBankCardList(token: String?): Observable<BankCardListResponse>

    /**
     * The map becomes the form body, as for every other POST call that takes a map.
     */
    fun addBankCard(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    fun deleteBankCard(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    fun applyWithdraw(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>
}
