/*
 * Backs an image upload grid with two row kinds: picture rows and a trailing add tile. Clicks on a
 * picture's cover label and on the add tile are registered as child clicks, so the owning screen
 * decides what they do.
 */
package com.velmero.farmer.views.activities.goods.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.MultipleItem
import com.velmero.farmer.storage.ImageLoader

class UploadImageAdapter(datas: List<MultipleItem>?)
    : BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(datas) {


    init {
        addItemType(MultipleItem.NORMAL_TYPE, R.layout.goods_upload_img_item_layout)
        addItemType(MultipleItem.ADD_IMAGE_TYPE, R.layout.add_item_layout)
    }


    /**
     * For picture rows, the cover label has three states. If showCoverBtn is set, it offers "设为封面"
     * and ignores isCover. Otherwise a cover picture shows "封面". Any other picture has the label
     * removed.
     */
    override fun convert(holder: BaseViewHolder?, item: MultipleItem?) {
        when (item?.type) {
            MultipleItem.NORMAL_TYPE -> {
                holder?.addOnClickListener(R.id.upload_img_cover_txt)
                val url = item.imgUrl
                if (url != null) {
                    ImageLoader.loadImage(mContext, url, holder?.getView(R.id.upload_item_img))

                }
                if (item.showCoverBtn) {
                    holder?.setText(R.id.upload_img_cover_txt, "设为封面")
                    holder?.setVisible(R.id.upload_img_cover_txt, true)
                } else {
                    if (item.isCover) {
                        holder?.setText(R.id.upload_img_cover_txt, "封面")

                        holder?.setVisible(R.id.upload_img_cover_txt, true)
                    } else {
                        // Passing false to setGone removes the label from the layout rather than
                        // leaving blank space.
                        holder?.setGone(R.id.upload_img_cover_txt, false)
                    }
                }

            }
            MultipleItem.ADD_IMAGE_TYPE -> {
                holder?.addOnClickListener(R.id.add_item)

            }
        }
    }


}
