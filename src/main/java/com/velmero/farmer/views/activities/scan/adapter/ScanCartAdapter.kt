/*
 * Binds a flat list of cart entries into two row layouts, shop headers and product rows, choosing
 * the binding by each holder's view type. BaseMultiItemQuickAdapter calls convert for each visible
 * row, and convert hands off to convertItem. A product row shows either a buyable look or an
 * out-of-stock look, depending on the item's stock fields. Binding an out-of-stock row also sets
 * its pumber to 0. Child views are registered so that taps reach the adapter's child-click
 * callback instead of being handled here.
 */
package com.velmero.farmer.views.activities.scan.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velmero.farmer.R
import com.velmero.farmer.data.model.ScanCartGroup
import com.velmero.farmer.storage.ImageLoader

class ScanCartAdapter(data: MutableList<MultiItemEntity>?): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data){
    init {
        // 0: shop group header, 1: product row
        addItemType(0, R.layout.item_shopcat_group);
        addItemType(1, R.layout.item_shopcat_product);
    }
    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        convertItem(holder, item)
    }

    /**
     * A null holder yields a null view type, which matches no branch, so nothing is bound and the
     * holder!! calls below cannot throw.
     */
    protected fun convertItem(holder: BaseViewHolder?, entity: MultiItemEntity?) {
        when (holder?.getItemViewType()) {
            0 -> {
                // Safe cast: an entity that is not a ScanCartGroup binds a null shop name and the
                // unchecked icon instead of failing.
                val group = entity as? ScanCartGroup
                holder!!.setText(R.id.store_name, group?.shopName)
                        .addOnClickListener(R.id.store_name)
                        .addOnClickListener(R.id.store_checkbox_layout)
                if (group != null && group.isSelect) {
                    holder.setImageResource(R.id.store_checkbox, R.drawable.cart_checked)
                } else {
                    holder.setImageResource(R.id.store_checkbox, R.drawable.cart_uncheck)
                }
            }
            1 -> {
                // Hard cast: every type-1 entity must be a ScanCartProduct, or binding throws
                // ClassCastException.
                val item = entity as ScanCartGroup.ScanCartProduct
                holder!!.setText(R.id.product_name, item.name)
                        .setText(R.id.product_now_price, item.specialPrice)
                        .setText(R.id.product_num, item.pumber.toString())
                        .setText(R.id.product_type, item.categoryName)
                        .addOnClickListener(R.id.product_btn_increase)
                        .addOnClickListener(R.id.product_btn_minus)
                        .addOnClickListener(R.id.product_num)
                        .addOnClickListener(R.id.product_del_goods)
                        .addOnClickListener(R.id.product_btn_watch_other)
                        .addOnClickListener(R.id.product_checkbox_layout)

                // A row is buyable only when stock is non-zero and reaches the minimum. Stock 5
                // with minimum 3 shows the price and quantity controls, while stock 2 with minimum
                // 3, or stock 0 with minimum 0, takes the out-of-stock branch.
                if (item.stockQuantity != 0 && item.stockQuantity >= item.minimum) {
                    holder.setVisible(R.id.product_now_price, true)
                            .setVisible(R.id.product_btn_increase, true)
                            .setVisible(R.id.product_num, true)
                            .setVisible(R.id.product_btn_minus, true)
                            .setVisible(R.id.product_now_price_label, true)
                            .setVisible(R.id.product_btn_watch_other, false)
                            .setText(R.id.product_old_price, "￥" + item.price)
                    // The strike-through is set here and cleared in the other branch because a
                    // recycled row keeps the paint flags of the item it showed before.
                    holder.getView<TextView>(R.id.product_old_price).paint.run { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
                } else {
                    holder.setVisible(R.id.product_now_price, false)
                            .setVisible(R.id.product_btn_increase, false)
                            .setVisible(R.id.product_num, false)
                            .setVisible(R.id.product_btn_minus, false)
                            .setVisible(R.id.product_now_price_label, false)
                            .setVisible(R.id.product_btn_watch_other, true)
                            .setText(R.id.product_old_price, "缺货")
                    // Binding writes back into the model, so an out-of-stock item's pumber is 0
                    // once its row has been shown.
                    item.pumber = 0

                    holder.getView<TextView>(R.id.product_old_price).paint.run { flags = flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() }
                }
                // Both checkbox states are set explicitly so that a recycled row never shows a
                // previous item's selection.
                if (item.isSelect) {
                    holder.setImageResource(R.id.product_checkbox, R.drawable.cart_checked)
                } else {
                    holder.setImageResource(R.id.product_checkbox, R.drawable.cart_uncheck)
                }
                // Only the first picture is loaded. A null or empty list clears the image the
                // recycled view may still hold.
                val picture = item.picture
                if (picture != null && picture.isNotEmpty())
                    ImageLoader.load(mContext, picture[0].pictureUrl, holder.getView<ImageView>(R.id.product_img))
                else
                    ImageLoader.clear(holder.getView(R.id.product_img))
            }
        }
    }
}
