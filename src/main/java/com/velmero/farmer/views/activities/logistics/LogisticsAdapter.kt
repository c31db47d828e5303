/*
 * Binds one LogisticsInfo record to a row of logistics_item_layout by copying six of its fields
 * into six text views, looked up by id.
 */
package com.velmero.farmer.views.activities.logistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.LogisticsResponse

class LogisticsAdapter : BaseQuickAdapter<LogisticsResponse.LogisticsInfo, BaseViewHolder>(R.layout.logistics_item_layout) {
    /**
     * Safe calls turn a null holder into a no-op, but a null item still reaches setText as null
     * for every view. Field and view names differ, so check each pairing when editing: mainLine
     * fills logistics_item_one_line and chargerate fills logistics_item_cost.
     */
    override fun convert(helper: BaseViewHolder?, item: LogisticsResponse.LogisticsInfo?) {
        helper?.setText(R.id.logistics_item_name, item?.name)
        helper?.setText(R.id.logistics_item_one_line, item?.mainLine)
        helper?.setText(R.id.logistics_item_transfer, item?.transferSite)
        helper?.setText(R.id.logistics_item_classes, item?.shift)
        helper?.setText(R.id.logistics_item_phone, item?.phone)
        helper?.setText(R.id.logistics_item_cost, item?.chargerate)
    }
}
