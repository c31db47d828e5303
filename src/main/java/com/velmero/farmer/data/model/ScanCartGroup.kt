/*
 * Two-level rows for the expandable cart list: shop groups at level 0, each holding
 * ScanCartProduct rows.
 */
package com.velmero.farmer.data.model

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/** A shop of the scan cart; its products are handed to subItems before the list is shown. */
class ScanCartGroup : AbstractExpandableItem<ScanCartGroup.ScanCartProduct>(), MultiItemEntity {
    var shopId: Long? = null
    var shopName: String? = null
    var isSelect = false
    var products: List<ScanCartProduct>? = null

    override fun getLevel() = 0

    /**
     * Item type 0 marks shop rows and 1 marks product rows; the multi-type adapter chooses each
     * row's layout by it.
     */
    override fun getItemType() = 0

    class ScanCartProduct : MultiItemEntity {
        var id: String? = null
        var name: String? = null
        var price: String? = null
        /**
         * specialPrice defaults to "0" and minimum to 1 when not set.
         */
        var specialPrice: String = "0"
        var pumber = 0
        var stockQuantity = 0
        var minimum = 1
        var categoryName: String? = null
        var picture: List<ProductDetailResponse.Picture>? = null
        var isSelect = false

        override fun getItemType() = 1
    }
}
