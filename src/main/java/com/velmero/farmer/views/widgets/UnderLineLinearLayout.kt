/*
 * Draws a one-pixel bar along the bottom in onDraw. setWillNotDraw(false) is needed because a
 * LinearLayout skips onDraw by default. Children are drawn after onDraw, so they can cover the
 * line.
 */
package com.velmero.farmer.views.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row with a thin line along its bottom edge.
 */
class UnderLineLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val paint = Paint().apply { color = 0xFFE5E5E5.toInt() }

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, height - 1f, width.toFloat(), height.toFloat(), paint)
    }
}
