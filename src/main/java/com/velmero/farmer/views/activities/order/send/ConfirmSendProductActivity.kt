/*
 * Confirm-shipment screen: the button hands the work to the presenter's confirmSend, while getNum
 * gives the typed express number and getOrderId the order id passed in under orderId; showSuccess
 * closes the screen.
 */
package com.velmero.farmer.views.activities.order.send

import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_confirm_send_layout.*

/**
 * 确认发货：填写快递单号
 */
class ConfirmSendProductActivity : BackBaseActivity<ConfirmSendProductContract.View, ConfirmSendProductPresenter>(), ConfirmSendProductContract.View {

    override fun getLayoutID(): Int = R.layout.activity_confirm_send_layout

    override fun getChildPresent(): ConfirmSendProductPresenter =
            ConfirmSendProductPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initView() {
        super.initView()
        setTitleAndColor("确认发货")
        confirm_send_btn?.setOnClickListener { presenter?.confirmSend() }
    }

    override fun showSuccess() {
        finish()
    }

    // Null when the edit field is missing.
    override fun getNum(): String? = confirm_send_express_edit?.text?.toString()

    // Null when the screen was opened without that extra.
    override fun getOrderId(): String? = deliveryData?.getString("orderId")
}
