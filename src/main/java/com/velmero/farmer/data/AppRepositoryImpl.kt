/*
 * Adapts the repository calls to AppRestService. Single arguments are packed into form maps under
 * fixed keys, and the QiNiu upload is built as a multipart request. Every method returns the
 * service's Observable as is, so no request runs until something subscribes.
 */
package com.velmero.farmer.data

import com.velmero.farmer.data.remote.AppRestService
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Hands each call to the REST service; form and query maps drop their null values.
 */
class AppRepositoryImpl(private val service: AppRestService) : AppRepository {

    /**
     * Retrofit rejects a field or query map that holds a null value, so nulls are removed first:
     * {"a" to "1", "b" to null} is sent as just a=1. The unchecked cast holds because no null
     * value remains.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, String?>.fields() = filterValues { it != null } as Map<String, String>

    /**
     * Wraps a string as a text/plain part; a null value is sent as an empty part rather than left
     * out.
     */
    private fun text(value: String?) = RequestBody.create(MediaType.parse("text/plain"), value ?: "")

    override fun getVersion() = service.getVersion()

    /**
     * With a null secret only the "type" field is sent.
     */
    override fun sendCode(secret: String?, type: String) = service.sendCode(mapOf("secret" to secret, "type" to type).fields())

    override fun login(phone: String?, code: String?) = service.login(mapOf("phone" to phone, "code" to code).fields())

    override fun getUserInfo(token: String?) = service.getUserInfo(token)

    override fun saveUserInfo(token: String?, map: Map<String, String?>) = service.saveUserInfo(token, map.fields())

    override fun changeAddress(token: String?, address: String?) = service.changeAddress(token, mapOf("address" to address).fields())

    override fun getBanner(type: String) = service.getBanner(type)

    override fun getQiNiuToken(token: String?, bucket: String) = service.getQiNiuToken(token, bucket)

    /**
     * OkHttp reads the file only when the body is written. It travels as the part "file", named
     * after its last path segment and typed application/octet-stream, beside the "token" and "key"
     * text parts.
     */
    override fun uploadQiNiu(upToken: String?, key: String?, path: String?) = File(path ?: "").let {
        service.uploadQiNiu(QINIU_UPLOAD_URL, text(upToken), text(key), MultipartBody.Part.createFormData("file", it.name,
                RequestBody.create(MediaType.parse("application/octet-stream"), it)))
    }

    override fun commitAuthentication(token: String?, map: Map<String, String?>) = service.commitAuthentication(token, map.fields())

    override fun getProductSubsidiary() = service.getProductSubsidiary()

    override fun getProductList(token: String?, map: Map<String, String?>) = service.getProductList(token, map.fields())

    override fun getProductDetail(token: String?, id: String?) = service.getProductDetail(token, id)

    override fun addProduct(token: String?, map: Map<String, String?>) = service.addProduct(token, map.fields())

    override fun updateProduct(token: String?, map: Map<String, String?>) = service.updateProduct(token, map.fields())

    override fun delProduct(token: String?, id: String?) = service.delProduct(token, mapOf("id" to id).fields())

    override fun queryProduct(token: String?, code: String?) = service.queryProduct(token, code)

    /**
     * The whole json string goes out as one form field, "products".
     */
    override fun placeOrder(token: String?, json: String?) = service.placeOrder(token, mapOf("products" to json).fields())

    override fun getOrderList(token: String?, map: Map<String, String?>) = service.getOrderList(token, map.fields())

    override fun confirmSend(token: String?, map: Map<String, String?>) = service.confirmSend(token, map.fields())

    override fun getLogistics(map: Map<String, String?>) = service.getLogistics(map.fields())

    override fun checkPayPassword(token: String?) = service.checkPayPassword(token)

    override fun changePayPassword(userId: String?, map: Map<String, String?>) = service.changePayPassword(userId, map.fields())

    override fun reSetPwd(token: String?, map: Map<String, String?>) = service.reSetPwd(token, map.fields())

    override fun getWalletDetail(token: String?, map: Map<String, String?>) = service.getWalletDetail(token, map.fields())

    override fun getBankCardList(token: String?) = service.getBankCardList(token)

    override fun addBankCard(token: String?, map: Map<String, String?>) = service.addBankCard(token, map.fields())

    override fun deleteBankCard(token: String?, map: Map<String, String?>) = service.deleteBankCard(token, map.fields())

    override fun applyWithdraw(token: String?, map: Map<String, String?>) = service.applyWithdraw(token, map.fields())

    companion object {
        // An absolute address passed through @Url, so this upload ignores the Retrofit base URL.
        const val QINIU_UPLOAD_URL = "https://upload.qiniup.com/"
    }
}
