/*
 * Declares the order list's view and presenter contract: the view supplies the clicked order's
 * number, express number and type; the presenter confirms shipment.
 */
package com.velmero.farmer.views.fragments.order

import com.velmero.farmer.data.model.OrderListResponse
import com.velmero.farmer.views.base.BaseRecyclerContract

interface OrderContract{
    interface View :BaseRecyclerContract.View<OrderListResponse.OrderListInfo>{
        fun getOrderId():String?
        fun getExpressNo():String?
        fun getOrderType():String
        fun showSuccess()
    }

    interface Present : BaseRecyclerContract.Presenter<View>{
        fun confirmSend()
    }
}
