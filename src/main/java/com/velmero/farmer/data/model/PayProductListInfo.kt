package com.velmero.farmer.data.model

/**
 * One shop's selected products in an order request.
 */
class PayProductListInfo {
    var shopId: String? = null
    var productData: List<PayProductInfo>? = null

    /**
     * Both values are non-null strings, so pumber is sent as text, not a number.
     */
    class PayProductInfo(val productId: String, val pumber: String)
}
