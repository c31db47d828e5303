/*
 * Binds one order row for each list item: shop name, product count, total money and formatted
 * creation time, then a nested list of the order's products shown through a new OrderItemAdapter.
 * The order's state decides which right-side controls and which delivery block are visible. The
 * same state goes to the nested adapter, so product rows choose their own buttons. Taps on the two
 * right-side buttons and on the delivery info are registered as child clicks, so a child-click
 * listener set on this adapter receives them.
 */
package com.velmero.farmer.views.fragments.order.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.extension.formate2YMD
import com.velmero.farmer.data.model.OrderListResponse

class OrderAdapter : BaseQuickAdapter<OrderListResponse.OrderListInfo, BaseViewHolder>(R.layout.fragment_order_item_layout) {

    override fun convert(helper: BaseViewHolder?, item: OrderListResponse.OrderListInfo?) {
        bindInfo(helper,item)
    }

    protected fun bindInfo(helper:BaseViewHolder?,info:OrderListResponse.OrderListInfo?) {
        helper?.setText(R.id.order_item_shop_name,info?.shopName)
        // The count is the size of orderSubData, so three sub-orders give 共3件商品.
        helper?.setText(R.id.order_item_product_num,"共${info?.orderSubData?.size}件商品")
        helper?.setText(R.id.order_item_product_all_money,"总计 ${info?.orderMoney}元")
        helper?.setText(R.id.order_item_time,"订单时间："+(info?.createTime?.formate2YMD()))
        helper?.addOnClickListener(R.id.order_item_group_right_1)
        helper?.addOnClickListener(R.id.order_item_group_right_2)
        helper?.addOnClickListener(R.id.order_item_delivery_info)
        // A new nested adapter and layout manager are built on every bind, so a recycled row never
        // keeps the previous order's product list.
        val adapter=OrderItemAdapter()
        helper?.getView<RecyclerView>(R.id.order_item_recycler)?.adapter=adapter
        helper?.getView<RecyclerView>(R.id.order_item_recycler)?.layoutManager= LinearLayoutManager(mContext)
        // The state travels with the list because the nested adapter reads it while binding each
        // product row.
        adapter.setOrderData(info?.orderSubData,info?.state)
        helper?.setNestView(R.id.order_item_child_layout)
        // Every branch below sets the visibility of right_0, right_1, right_2 and the delivery
        // layout, and right_2 is hidden in all of them. A state that matches none of the
        // constants, or is null, skips every branch and leaves these views as the recycled row
        // last had them.
        when(info?.state){
            // A cancelled order shows only the status label in right_0, with no action button and
            // no delivery block.
            Constants.OrderTab.ORDER_CANCEL -> {
                helper?.setText(R.id.order_item_group_right_0,"已取消")
                helper?.setGone(R.id.order_item_group_right_1,false)
                helper?.setGone(R.id.order_item_group_right_0,true)
                helper?.setGone(R.id.order_item_group_right_2,false)
                helper?.setGone(R.id.order_item_delivery_layout,false)
            }
        //待自提 -》 查看二维码
        //自提 -》 确认已自提
        //快递 -》 确认发货
            Constants.OrderTab.ORDER_WAIT_DELIVERY -> {
                // info!! needs a non-null item here. A logisticsId equal to "1" takes the
                // phone-only path and hides the second delivery line. Any other value, null
                // included, takes the courier path, which shows the express number and a receiver
                // line.
                if (info!!.logisticsId=="1"){
                    helper?.setText(R.id.order_item_group_right_1,"确认已自提")
                    // With an empty phone the delivery_info text is cleared, so no recycled row's
                    // text stays.
                    if (!info.receivePhone.isNullOrEmpty())
                        helper?.setText(R.id.order_item_delivery_info,"买家电话："+ info.receivePhone)
                    else helper?.setText(R.id.order_item_delivery_info,"")
                    helper?.setGone(R.id.order_item_delivery_info_2,false)
                }else{
                    helper?.setText(R.id.order_item_group_right_1,"确认发货")
                    helper?.setGone(R.id.order_item_delivery_layout,true)
                    val receiverInfo="收件人： ${info.receiveName}  联系方式:${info.receivePhone}  收件地址 ${info.receiveAddress}"
                    helper?.setText(R.id.order_item_delivery_info,"快递单号："+info.expressNo)
                    helper?.setText(R.id.order_item_delivery_info_2,receiverInfo)
                    helper?.setGone(R.id.order_item_delivery_info_2,true)
                }
                // On either logistics path the delivery block and the action button in right_1 are
                // shown, and the status label is hidden.
                helper?.setGone(R.id.order_item_delivery_layout,true)
                helper?.setGone(R.id.order_item_group_right_1,true)
                helper?.setGone(R.id.order_item_group_right_0,false)
                helper?.setGone(R.id.order_item_group_right_2,false)
            }
            Constants.OrderTab.ORDER_WAIT_PAY -> {
                // An order awaiting payment shows only the action button and no delivery block.
                helper?.setText(R.id.order_item_group_right_1,"查看二维码")
                helper?.setGone(R.id.order_item_group_right_1,true)
                helper?.setGone(R.id.order_item_group_right_0,false)
                helper?.setGone(R.id.order_item_group_right_2,false)
                helper?.setGone(R.id.order_item_delivery_layout,false)
            }
            Constants.OrderTab.ORDER_WAIT_RECEIVE -> {
                // The same logisticsId split as in the waiting-delivery case, except that right_1
                // stays hidden and right_0 carries the status label.
                if (info!!.logisticsId=="1"){
                    if (!info.receivePhone.isNullOrEmpty())
                        helper?.setText(R.id.order_item_delivery_info,"买家电话："+ info.receivePhone)
                    else helper?.setText(R.id.order_item_delivery_info,"")
                    helper?.setGone(R.id.order_item_delivery_info_2,false)
                }else{
                    val receiverInfo="收件人： ${info.receiveName}  联系方式:${info.receivePhone}  收件地址 ${info.receiveAddress}"
                    helper?.setText(R.id.order_item_delivery_info,"快递单号："+info.expressNo)
                    helper?.setText(R.id.order_item_delivery_info_2,receiverInfo)
                    helper?.setGone(R.id.order_item_delivery_info_2,true)
                }
                helper?.setText(R.id.order_item_group_right_0,"待收货")
                helper?.setGone(R.id.order_item_delivery_layout,true)
                helper?.setGone(R.id.order_item_group_right_1,false)
                helper?.setGone(R.id.order_item_group_right_0,true)
                helper?.setGone(R.id.order_item_group_right_2,false)
            }
            // A finished order shows only the status label; its per-product review buttons come
            // from the nested adapter, which gets the same state.
            Constants.OrderTab.ORDER_FINISH -> {
                helper?.setText(R.id.order_item_group_right_0,"已完成")
                helper?.setGone(R.id.order_item_group_right_1,false)
                helper?.setGone(R.id.order_item_group_right_0,true)
                helper?.setGone(R.id.order_item_group_right_2,false)
                helper?.setGone(R.id.order_item_delivery_layout,false)

            }
        }
    }
}
