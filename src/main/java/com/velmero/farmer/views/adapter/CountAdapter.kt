/*
 * Binds product rows whose buttons and count line depend on a mode fixed at construction.
 * BaseQuickAdapter calls convert for each row, which hands off to bindProduct. The name, the image
 * and the click listeners for the two right-hand buttons are set on every bind. Then mType decides
 * whether the buttons show alongside saleNum or are hidden alongside stockQuantity.
 */
package com.velmero.farmer.views.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.ProductListResponse
import com.velmero.farmer.storage.ImageLoader

class CountAdapter(type: Int) : BaseQuickAdapter<ProductListResponse.Product, BaseViewHolder>(R.layout.product_item_layout){
    private val mType = type
    override fun convert(holder: BaseViewHolder?, item: ProductListResponse.Product?) {
        bindProduct(holder, item)
    }

    protected fun bindProduct(holder: BaseViewHolder?, product: ProductListResponse.Product?) {
        holder?.setText(R.id.product_item_desc, product?.productName)
        holder?.addOnClickListener(R.id.product_item_btn_right_1)
        holder?.addOnClickListener(R.id.product_item_right_btn_0)
        // Rows are recycled, so a null or empty pictureUrl clears the image view instead of
        // leaving a previous row's picture.
        product?.pictureUrl?.takeIf { it.isNotEmpty() }?.run {
            ImageLoader.loadImage(mContext, this, 4, holder?.getView<ImageView>(R.id.product_item_img))
        } ?: ImageLoader.clear(holder?.getView(R.id.product_item_img))


        // Each branch sets both buttons and the count text, so a reused row never keeps the other
        // mode's state. mType 0 shows the buttons with sales; any other value hides them and shows
        // stock.
        if (mType == 0) {
            holder?.setGone(R.id.product_item_right_btn_0, false)
            holder?.setGone(R.id.product_item_btn_right_1, false)
            holder?.setText(R.id.product_item_second_txt, "销售" + product?.saleNum + "件")
        } else {
            holder?.setGone(R.id.product_item_right_btn_0, true)
            holder?.setGone(R.id.product_item_btn_right_1, true)
            holder?.setText(R.id.product_item_second_txt, "库存" + product?.stockQuantity + "件")
        }
    }
}
