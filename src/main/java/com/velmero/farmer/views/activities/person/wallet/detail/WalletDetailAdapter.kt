/*
 * Fills one wallet_detail_item_layout row per change entry with a signed, colored amount, the
 * remark and the creation date as year-month-day.
 */
package com.velmero.farmer.views.activities.person.wallet.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.WalletDetailResponse
import com.velmero.farmer.extension.formate2YMD

class WalletDetailAdapter: BaseQuickAdapter<WalletDetailResponse.ChangeDetail, BaseViewHolder>(R.layout.wallet_detail_item_layout) {
    override fun convert(helper: BaseViewHolder?, item: WalletDetailResponse.ChangeDetail?) {
        // scoreType picks the sign and color: "1" prefixes "+", "2" prefixes "-", so value "5.00"
        // with type "2" shows "-5.00"; any other type, or a null item, clears the amount.
        when(item?.scoreType){
            "1"->{
                helper?.setText(R.id.wallet_detail_item_money,"+"+item?.value)
                helper?.setTextColor(R.id.wallet_detail_item_money
                        ,mContext.resources.getColor(R.color.color_0fa125))
            }
            "2"->{
                helper?.setText(R.id.wallet_detail_item_money,"-"+item?.value)
                helper?.setTextColor(R.id.wallet_detail_item_money
                        ,mContext.resources.getColor(R.color.color_ee774a))
            }
            else->{
                // This branch sets no text color, so the amount view keeps whatever color it
                // already has.
                helper?.setText(R.id.wallet_detail_item_money,"")
            }
        }

        helper?.setText(R.id.wallet_detail_item_name,item?.remark)
        // A null createTime makes the safe call yield null, which is then passed to setText.
        helper?.setText(R.id.wallet_detail_item_time,item?.createTime?.formate2YMD())
    }
}
