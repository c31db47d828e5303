/*
 * Gives every RecyclerView item the same fixed margins on each side, in pixels, from the
 * constructor. Only right has no default, so it must always be passed.
 */
package com.velmero.farmer.views.widgets

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration(
    private val top: Int = 0,
    private val left: Int = 0,
    private val right: Int,
    private val bottom: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.top = top
        outRect.left = left
        outRect.right = right
        outRect.bottom= bottom
    }

}
