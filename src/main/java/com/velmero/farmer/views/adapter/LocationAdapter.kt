/*
 * Binds location search results, showing each item's poiItem title and snippet, with a check mark
 * only on selected items.
 */
package com.velmero.farmer.views.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.LocationSerachItem

class LocationAdapter() : BaseQuickAdapter<LocationSerachItem, BaseViewHolder>(R.layout.location_item) {

    override fun convert(holder: BaseViewHolder?, item: LocationSerachItem?) {
        bindItem(holder, item)
    }

    protected fun bindItem(holder: BaseViewHolder?, item: LocationSerachItem?) {
        holder?.setText(R.id.name, item?.poiItem?.title)?.
                setText(R.id.sub, item?.poiItem?.snippet)
        // Both branches set the mark, so a recycled row drops a stale mark. A null item counts as
        // unselected, and hiding keeps the mark's space.
        if(item != null && item.isSelect){
            holder?.setVisible(R.id.yes, true)
        }else{
            holder?.setVisible(R.id.yes, false)
        }

    }
}
