/*
 * Binds the product rows inside one order: image, name, quantity, the old price struck through and
 * the current price. The parent's order state is kept in a field set by setOrderData. That state
 * alone decides whether each product row shows the review button and how the button is styled.
 */
package com.velmero.farmer.views.fragments.order.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.data.model.OrderListResponse
import com.velmero.farmer.storage.ImageLoader

class OrderItemAdapter : BaseQuickAdapter<OrderListResponse.Order, BaseViewHolder>(R.layout.order_item_child_layout) {
    /**
     * Every row of this adapter shares this value. It stays null until setOrderData runs, so rows
     * bound before then fall to the else branch below.
     */
    private var state:Int?=null
    override fun convert(helper: BaseViewHolder?, item: OrderListResponse.Order?) {
        bindOrder(helper,item)
    }

    protected fun bindOrder(helper:BaseViewHolder?,order:OrderListResponse.Order?){
        if (!order?.pic.isNullOrEmpty()){
            ImageLoader.load(mContext,order?.pic,4,helper?.getView<ImageView>(R.id.order_item_child_img))
        }else{
            // Rows with no picture clear the image a recycled row may still hold.
            ImageLoader.clear(helper?.getView(R.id.order_item_child_img))
        }
        helper?.setText(R.id.order_item_child_desc,order?.productName)
        // The quantity gets an x prefix, so a pumber of 2 shows x2.
        helper?.setText(R.id.order_item_child_product_num,"x${order?.pumber}")
        helper?.setText(R.id.order_item_child_old_price,order?.price?.toString())
        helper?.setText(R.id.order_item_child_now_price,order?.specialPrice)
        // Strike-through is added to the existing paint flags.
        helper?.getView<TextView>(R.id.order_item_child_old_price)?.paint?.run { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG } // 设置中间横线
        // These clicks reach a child-click listener set on this nested adapter, not on the outer
        // OrderAdapter.
        helper?.addOnClickListener(R.id.order_item_child_btn_buy_again)
        helper?.addOnClickListener(R.id.order_item_child_btn_recommend)
        // Every branch hides the buy-again button. State 4 shows the recommend button, its label
        // and colour set by evaluateState; the others hide it.
        when(state){
            //已取消
            Constants.OrderTab.ORDER_CANCEL ->{
                helper?.setGone(R.id.order_item_child_btn_buy_again,false)
                helper?.setGone(R.id.order_item_child_btn_recommend,false)
            }
            //已完成-》 去评价
            Constants.OrderTab.ORDER_FINISH ->{
                helper?.setGone(R.id.order_item_child_btn_buy_again,false)
                helper?.setGone(R.id.order_item_child_btn_recommend,true)
                // Exactly 1 selects the first label, background and text colour, and any other
                // value, null included, selects the second set. Both branches set all three, so a
                // recycled button is fully restyled.
                if (order?.evaluateState==1){
                    //已经评价过  已评论
                    helper?.setText(R.id.order_item_child_btn_recommend,"已评价")
                    helper?.setBackgroundRes(R.id.order_item_child_btn_recommend,R.drawable.background_d3d3d3_bound_btn)
                    helper?.setTextColor(R.id.order_item_child_btn_recommend,mContext.resources.getColor(R.color.color_9b9b9b))
                }else{
                    helper?.setText(R.id.order_item_child_btn_recommend,"未评价")
                    helper?.setBackgroundRes(R.id.order_item_child_btn_recommend,R.drawable.background_ee774a_bound_btn)
                    helper?.setTextColor(R.id.order_item_child_btn_recommend,mContext.resources.getColor(R.color.color_ee774a))
                }
            }
            else ->{
                helper?.setGone(R.id.order_item_child_btn_buy_again,false)
                helper?.setGone(R.id.order_item_child_btn_recommend,false)
            }
        }

    }

    /**
     * Takes the parent order's products and its state together.
     */
    fun setOrderData(list: MutableList<OrderListResponse.Order>?,state:Int?){
        // The state is stored before setNewData so that every row bound from the new list reads
        // the matching state.
        this.state=state
        super.setNewData(list)
    }
}
