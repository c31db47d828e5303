/*
 * Shows one type of order list, with the type read from the fragment arguments, and handles taps
 * on each order's first right button. A tap stores the order's number and express number. It then
 * opens the delivery or logistics screen with them, or asks the presenter to confirm shipment. The
 * presenter reads these values back through the contract getters. A successful confirmation
 * reloads the list, as every resume does.
 */
package com.velmero.farmer.views.fragments.order

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.OrderListResponse
import com.velmero.farmer.views.fragments.order.adapter.OrderAdapter
import com.velmero.farmer.views.widgets.CallBackDialog
import com.velmero.mall.views.base.BaseRecyclerFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderFragment : BaseRecyclerFragment<OrderListResponse.OrderListInfo, OrderListResponse, OrderContract.View, OrderPresenter>(), OrderContract.View {
    override fun getChildPresent(): OrderPresenter = OrderPresenter(RemoteServiceProvider.provideAppRepo(),AndroidSchedulers.mainThread(), Schedulers.io())
    override fun getChildAdapter(): OrderAdapter? = mAdapter
    override fun getChildLayoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    /**
     * Sent to the server as a string through getOrderType; it is 0 when the "type" argument is
     * missing.
     */
    private  var   orderType:Int=0//订单类型

    /**
     * Both fields are overwritten on every child click, so they hold the last tapped order and are
     * null before any tap.
     */
    private  var expressNo:String? = null
    private  var orderId:String? = null
    private  var mAdapter:OrderAdapter? = null
    override fun initData() {
        orderType = arguments.getInt("type")
        // Set before super.initData so the base setup sees it; the list is loaded from onResume.
        mIsAutoLoadData = false
        // Created before super.initData, since getChildAdapter returns this field.
        mAdapter = OrderAdapter()
        super.initData()
        mAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Assumes the adapter is present and holds OrderListInfo items; otherwise the cast
                // or the !! throws.
                val  info = adapter!!.getItem(position) as OrderListResponse.OrderListInfo
                orderId = info.orderNo
                expressNo = info.expressNo

                when(view?.id){
                    R.id.order_item_shop_name->{
                    }
                    R.id.order_item_group_right_1->{
                        when (info.state) {
                            // Unpaid orders open the delivery screen; for example, order A1 with
                            // money 12.5 passes "A1|12.5" under the key orderId.
                            Constants.OrderTab.ORDER_WAIT_PAY -> {
                                //订单号与金额以"|"拼接后传递
                                mReceiverData?.putString("orderId","$orderId|"+info.orderMoney)
                                Router.toOrderDelivery(activity,mReceiverData)
                            }
                            Constants.OrderTab.ORDER_WAIT_DELIVERY -> {
                                //物流方式为"1"时直接确认发货
                                if (info.logisticsId=="1")
                                    // confirmSend reads getOrderId, which already holds this
                                    // item's number from the assignment above.
                                    presenter?.confirmSend()
                                else{
                                    // Any other logistics id passes only the order number to the
                                    // logistics screen.
                                    mReceiverData?.putString("orderId",orderId)
                                    Router.toOrderLogistics(activity,mReceiverData)
                                }

                            }
                        }
                    }
                    R.id.order_item_delivery_info->{
                    }
                }

            }

        })
    }

    override fun getOrderId(): String? = orderId

    override fun getExpressNo()=expressNo

    /**
     * For example, type 2 becomes "2".
     */
    override fun getOrderType(): String =orderType.toString()

    /**
     * Called by the presenter after a shipment confirmation, so the changed order state shows at
     * once.
     */
    override fun showSuccess() {
        mLoadType = 0
        presenter?.onLoadData()
    }

    /**
     * Reloads on every resume, so the list is refreshed after returning from the delivery or
     * logistics screen.
     */
    override fun onResume() {
        super.onResume()
        mLoadType = 0
        presenter?.onLoadData()
    }

    /**
     * Lint is silenced because the CALL_PHONE permission is requested at runtime just below.
     */
    @SuppressLint("MissingPermission")
    private fun showCallDialog(msg:String,phone:String){
        RxPermissions(activity).request(Manifest.permission.CALL_PHONE)
                .subscribe {
                    // The dialog is built only when the permission is granted; a refusal shows an
                    // error message instead.
                    if (it){
                        CallBackDialog.Builder().setMsg(msg).setOnBtnClick("呼叫"){
                            val uri = Uri.parse("tel:$phone")
                            // ACTION_CALL places the call directly rather than opening the dialer.
                            val intent = Intent(Intent.ACTION_CALL,uri)
                            startActivity(intent)
                        }.creat().show(activity.fragmentManager,"call")

                    }else
                        showError("请打开通话设置")
                }
    }
}
