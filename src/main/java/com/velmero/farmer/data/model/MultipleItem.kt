package com.velmero.farmer.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Adapter item carrying an image url and its view type.
 */
class MultipleItem(var imgUrl: String?, val type: Int, var isCover: Boolean = false, var showCoverBtn: Boolean = true) : MultiItemEntity {

    /**
     * View types the adapter expects; each needs a registered layout.
     */
    companion object {
        const val NORMAL_TYPE =0
        const val ADD_IMAGE_TYPE = 1
        const val ADD_VEDIO_TYPE = 2
    }

    /**
     * Returned value selects the layout, so it must be one of the constants above.
     */
    override fun getItemType(): Int {
        return type
    }
}
