/*
 * Order list answer: each OrderListInfo is one order with its shop, money, receiver and express
 * number, plus its item rows in orderSubData.
 */
package com.velmero.farmer.data.model

class OrderListResponse : BaseListResponse<OrderListResponse.OrderListInfo>() {
    /** state as Constants.OrderTab; logisticsId "1" is self-pickup. */
    class OrderListInfo(val orderNo: String? = null, val shopName: String? = null, val orderMoney: String? = null,
                        val createTime: String? = null, val state: Int? = null, val logisticsId: String? = null,
                        val receiveName: String? = null, val receivePhone: String? = null,
                        val receiveAddress: String? = null, val expressNo: String? = null,
                        val orderSubData: MutableList<Order>? = null)

    /**
     * One item row of an order; pumber defaults to 0 and every other field to null.
     */
    class Order(val pic: String? = null, val productName: String? = null, val pumber: Int = 0,
                val price: String? = null, val specialPrice: String? = null, val evaluateState: Int? = null)
}
