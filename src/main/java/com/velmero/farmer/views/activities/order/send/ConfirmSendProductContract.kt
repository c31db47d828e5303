/*
 * Pairs the confirm-shipment screen, which supplies a courier tracking number and an order id,
 * with a presenter that submits them.
 */
package com.velmero.farmer.views.activities.order.send

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface ConfirmSendProductContract {
    interface View : MvpView {
        fun showSuccess()

        fun getNum():String?

        fun getOrderId():String?

    }

    interface Present : MvpPresenter<View> {
        fun confirmSend()
    }
}
