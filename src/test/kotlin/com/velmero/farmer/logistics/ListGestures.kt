package com.velmero.farmer.logistics

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.shadows.ShadowLooper

/** Scrolls the list to its top and pulls down (refresh), or to its end and pulls up (load more), as a finger does. */
fun pull(refresh: SmartRefreshLayout, up: Boolean) {
    (0 until refresh.childCount).map { refresh.getChildAt(it) }.filterIsInstance<RecyclerView>().forEach {
        // Scrolls to the end first, so the list cannot scroll any further and the drag goes to the
        // refresh layout, not the list.
        it.scrollToPosition(if (up) it.adapter.itemCount - 1 else 0)
    }
    // Lets the scroll settle before the touches start.
    ShadowLooper.idleMainLooper()
    val t = SystemClock.uptimeMillis()
    // Pull down goes from 50 to 250, 200 px in all. Pull up goes from 400 to 200.
    val ys = if (up) floatArrayOf(400f, 370f, 200f) else floatArrayOf(50f, 80f, 250f)
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, ys[0], 0))
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100f, ys[1], 0))
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100f, ys[2], 0))
    refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100f, ys[2], 0))
}

/** Clicks the visible view under root whose text is exactly text. */
fun click(root: View, text: String) {
    // Hidden views and everything under them are skipped. The search is depth-first and takes the
    // first match.
    fun find(v: View): View? = if (v.visibility != View.VISIBLE) null
        else if ((v as? TextView)?.text?.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
    (find(root) ?: throw AssertionError("no \"$text\" shown")).performClick()
}

