/*
 * Shows the current order's number as a QR code image, or a toast when no number was passed in.
 */
package com.velmero.farmer.views.activities.order

import android.graphics.Bitmap
import cn.bertsir.zbar.QRUtils
import com.velmero.farmer.R
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.base.BasePresenter
import com.velmero.farmer.views.base.MvpView
import kotlinx.android.synthetic.main.activity_order_qr_layout.*

/**
 * 订单二维码
 */
class OrderQrActivity : BackBaseActivity<MvpView,BasePresenter<MvpView>>() {


    override fun getChildPresent(): Nothing? = null

    override fun getLayoutID(): Int = R.layout.activity_order_qr_layout

    override fun initView() {
        super.initView()
        setTitleAndColor("订单二维码")
    }

    override fun initData() {
        super.initData()
        // The number is read from deliveryData under "orderId"; a null and an empty value both
        // lead to the toast, with no image set.
        val orderNo = deliveryData?.getString("orderId")
        if (orderNo.isNullOrEmpty()){
            showToast("未获取到订单信息")
        }else{
            // The whole order number string is encoded into the code image.
            val bitmap: Bitmap = QRUtils.getInstance().createQRCode(orderNo)
            order_qr_img?.setImageBitmap(bitmap)
        }
    }

}
