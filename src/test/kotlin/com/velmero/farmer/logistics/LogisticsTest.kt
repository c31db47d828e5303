/*
 * Checks the carrier recommendation list. The first page shows 10 carriers, each row with labelled
 * fields, pulling up appends the remaining 2, and pulling down reloads page 1. pull() and click()
 * from ListGestures make the finger gestures. The second test covers the shared error view: once
 * with no carriers on the server, and once with the "shop.server" system property pointing at an
 * address that refuses connections. In both cases the changed state is restored in finally blocks,
 * so later tests see the usual server.
 */
package com.velmero.farmer.logistics

import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velmero.farmer.AppTest
import com.velmero.farmer.R
import com.velmero.farmer.views.activities.logistics.LogisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LogisticsTest : AppTest() {

    @Test
    fun listsCarriersAndPagesUntilTheEnd() {
        val a = start(LogisticsActivity::class.java).get()
        val list = a.findViewById<RecyclerView>(R.id.common_recycler)
        // The server holds 12 carriers and a page holds 10, so page 1 shows 10 rows and page 2
        // adds 2.
        waitUntil("first page") { list.adapter.itemCount == 10 && list.childCount > 0 }
        val first = server.order.logistics[0]
        // Each row alternates labels with the carrier's fields in a fixed order, starting with the
        // name.
        assertEquals(listOf(first["name"], "主线：", first["mainLine"], "中转站：", first["transferSite"], "班次：", first["shift"],
                "电话：", first["phone"], "收费标准：", first["chargerate"]), texts(list.getChildAt(0)))
        assertEquals("物流推荐", texts(a.findViewById(R.id.title_text)).single())

        val refresh = a.findViewById<SmartRefreshLayout>(R.id.common_refresh)
        pull(refresh, up = true)
        waitUntil("second page appended") { list.adapter.itemCount == 12 }
        // after isEnd a pull up loads nothing, so the pull down right after it refreshes page 1
        pull(refresh, up = true)
        pull(refresh, up = false)
        waitUntil("refresh back to page 1") { list.adapter.itemCount == 10 }
    }

    @Test
    fun emptyListShowsNoRecordAndFailedLoadShowsErrorThatReloadsOnTap() {
        // The carrier list is copied so that it can be put back in finally, even if the assertions
        // fail.
        val saved = ArrayList(server.order.logistics)
        server.order.logistics.clear()
        try {
            val a = start(LogisticsActivity::class.java).get()
            val error = a.findViewById<View>(R.id.common_error_view)
            waitUntil("no-record view") { error.visibility == View.VISIBLE }
            assertEquals(listOf(a.getString(R.string.error_no_record)), texts(error))
        } finally {
            server.order.logistics.addAll(saved)
        }

        val address = System.getProperty("shop.server")
        // Nothing listens on port 1 of localhost, so the screen's first load fails with the
        // network error.
        System.setProperty("shop.server", "http://127.0.0.1:1")
        val a = try {
            start(LogisticsActivity::class.java).get().also { a ->
                waitUntil("error view") { a.findViewById<View>(R.id.common_error_view).visibility == View.VISIBLE }
            }
        } finally {
            // The address is restored before the error view is tapped, so the reload on tap
            // reaches the server and gets the 10 rows.
            System.setProperty("shop.server", address)
        }
        val error = a.findViewById<View>(R.id.common_error_view)
        assertTrue(texts(error).contains(a.getString(R.string.error_net)))
        error.performClick()
        val list = a.findViewById<RecyclerView>(R.id.common_recycler)
        waitUntil("reloaded") { list.adapter.itemCount == 10 && error.visibility == View.GONE }
    }
}
