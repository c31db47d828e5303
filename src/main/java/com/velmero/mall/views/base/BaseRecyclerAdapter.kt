/*
 * Holds a list-backed RecyclerView adapter. concatItems appends items and refreshItems replaces
 * them, and each then calls notifyDataSetChanged to redraw the whole list.
 */
package com.velmero.mall.views.base

import android.content.Context
import android.support.v7.widget.RecyclerView

abstract class BaseRecyclerAdapter<T, M : RecyclerView.ViewHolder>(var context: Context ,
                                               click: (T) -> Unit = { _ -> }) : RecyclerView.Adapter<M>(), BaseAdapterInterface<T> {

    var mItems: MutableList<T>? = ArrayList()

    var click: ((T) -> Unit)? = click

    override fun concatItems(items: MutableList<T>?) {
        // Null input is ignored and triggers no redraw.
        if (items != null) {
            this.mItems?.addAll(items)
            notifyDataSetChanged()
        }
    }

    override fun refreshItems(items: MutableList<T>?) {
        if (items != null) {
            this.mItems?.clear()
            this.mItems?.addAll(items)
            notifyDataSetChanged()
        }
    }

    fun getItem(position: Int): T {
        // Throws if mItems was set to null or position is outside 0 until getItemCount.
        return mItems!![position]
    }

    override fun getItemCount(): Int {
        return mItems?.size ?: 0
    }

    fun clear() {
        this.mItems?.clear()
        notifyDataSetChanged()
    }
}
