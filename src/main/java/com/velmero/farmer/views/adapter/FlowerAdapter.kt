/*
 * Binds product cards that show a name, the first picture, an old price struck through and a
 * special price. BaseQuickAdapter calls convert per row, and convert delegates to bindProduct.
 * Each bind writes the name and both prices. It loads or clears the image only when the product
 * itself is non-null.
 */
package com.velmero.farmer.views.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.ProductListResponse
import com.velmero.farmer.storage.ImageLoader

class FlowerAdapter(type: Int) : BaseQuickAdapter<ProductListResponse.Product, BaseViewHolder>(R.layout.common_flower_item_layout){
    private val mType = type
    override fun convert(holder: BaseViewHolder?, item: ProductListResponse.Product?) {
        bindProduct(holder, item)
    }

    protected fun bindProduct(holder: BaseViewHolder?, product: ProductListResponse.Product?) {
        holder?.setText(R.id.common_flower_item_name, product?.name)
        product?.run {
            // Only the first picture is loaded; a null or empty list clears the image view.
            if(product.picture != null && !product.picture.isEmpty()){
                ImageLoader.loadImage(mContext, product.picture[0].pictureUrl, 4, holder?.getView<ImageView>(R.id.common_flower_item_img))
            }else{
                ImageLoader.clear(holder?.getView(R.id.common_flower_item_img))
            }
        }
        // Strike-through is added to the existing paint flags of the old price.
        holder?.getView<TextView?>(R.id.common_flower_item_old_price)?.paint?.run { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        // A null price or specialPrice passes null, which leaves the text view empty.
        holder?.setText(R.id.common_flower_item_old_price, product?.price?.toString())
        holder?.setText(R.id.common_flower_item_now_price, product?.specialPrice?.toString())
    }
}
