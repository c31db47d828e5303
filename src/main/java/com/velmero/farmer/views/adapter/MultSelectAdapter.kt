/*
 * Binds each Label to a row with its name, and with the checked icon only when isSelected is true;
 * false, or a null item, shows the unchecked icon.
 */
package com.velmero.farmer.views.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.Label

class MultSelectAdapter : BaseQuickAdapter<Label, BaseViewHolder>(R.layout.mult_select_item_layout) {
    override fun convert(holder: BaseViewHolder?, item: Label?) {
        holder?.setText(R.id.mult_select_item_name, item?.name)
                ?.setImageResource(R.id.mult_select_item_check, if (item?.isSelected == true) R.drawable.cart_checked else R.drawable.cart_uncheck)
    }
}
