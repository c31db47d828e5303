/*
 * Opens the goods-adding screen, checks its title text, and checks that one click on the title
 * bar's back area finishes the activity.
 */
package com.velmero.farmer

import android.view.View
import android.widget.TextView
import com.velmero.farmer.views.activities.person.store.add.AddGoodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AddGoodsTest : AppTest() {
    @Test
    fun opensWithItsTitleAndOneBackTapCloses() {
        val a = start(AddGoodsActivity::class.java).get()
        assertEquals("货物添加", a.findViewById<TextView>(R.id.title_text).text.toString())
        a.findViewById<View>(R.id.title_back_layout).performClick()
        assertTrue(a.isFinishing)
    }
}
