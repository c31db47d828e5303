/*
 * Exercises the count screen in the two modes chosen by its "type" extra: with 1 it lists the
 * logged-in shop's stock under the title 盘点库存, and with 0 it lists sales counts under 销售统计. Each
 * test seeds products on the server with product(), opens the screen and waits for the
 * RecyclerView to bind rows, then taps row buttons and checks both the rows and the server's
 * product objects. Constants.count_need_refresh is global state shared with other screens: a test
 * sets it to make the screen reload on resume and then checks that the screen clears it.
 */
package com.velmero.farmer.count

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.velmero.farmer.AppTest
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.views.activities.count.CountActivity
import com.velmero.farmer.views.activities.goods.UpdateGoodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Shop
import stubs.server.ShopServer

class CountTest : AppTest() {

    /**
     * Gives the product a fresh server id, owned by owner, and adds it to server.products; tests
     * keep the returned object and later read or change its fields (onSale, stockQuantity) to see
     * or steer what the screen loads.
     */
    private fun product(owner: ShopServer.User, name: String, stock: Int, sold: Int) = Shop.Product().apply {
        id = server.newId().toString(); shopId = owner.id; this.name = name; stockQuantity = stock; saleNum = sold
    }.also { server.products.add(it) }

    /**
     * Waits for both the adapter count and the laid-out child count to reach rows, so
     * getChildAt(i) returns a bound row before any assertion reads it.
     */
    private fun open(type: Int, rows: Int): Pair<CountActivity, RecyclerView> {
        val a = start(CountActivity::class.java, Bundle().apply { putInt("type", type) }).get()
        val list = a.findViewById<RecyclerView>(R.id.common_recycler)
        waitUntil("rows") { list.adapter.itemCount == rows && list.childCount == rows }
        return a to list
    }

    @Test
    fun stockListShowsRowsWithEditThatOpensTheProduct() {
        val me = loginAs("13700000501")
        product(me, "绿萝", 12, 3)
        // Added last, so it is expected as row 0: the list shows the newest product first.
        val newest = product(me, "吊兰", 7, 1)
        // Belongs to another user and must not be listed, which is why the screen is expected to
        // settle at 2 rows rather than 3.
        product(server.user("13700000599"), "别家的花", 5, 0)
        val (a, list) = open(1, 2)
        assertEquals("盘点库存", texts(a.findViewById(R.id.title_text)).single())
        // The stock label is 库存 + stockQuantity + 件, so stock 7 gives 库存7件; take(2) ignores any
        // further texts in the row.
        assertEquals(listOf("吊兰", "库存7件"), texts(list.getChildAt(0)).take(2))
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.product_item_btn_right_1).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.product_item_right_btn_0).visibility)

        list.getChildAt(0).findViewById<View>(R.id.product_item_btn_right_1).performClick()
        val edit = shadowOf(a).nextStartedActivity
        assertEquals(UpdateGoodsActivity::class.java.name, edit.component.className)
        // The edit intent carries the product id and type 1, the pair UpdateGoodsTest uses to open
        // the product form in edit mode.
        assertEquals(newest.id to 1, edit.getStringExtra("id") to edit.getIntExtra("type", 0))
    }

    @Test
    fun salesListShowsSoldCountsWithoutButtons() {
        val me = loginAs("13700000502")
        product(me, "茉莉", 4, 9)
        val (a, list) = open(0, 1)
        assertEquals("销售统计", texts(a.findViewById(R.id.title_text)).single())
        // In sales mode the label uses saleNum (9) rather than stockQuantity (4), and the row
        // shows no other text.
        assertEquals(listOf("茉莉", "销售9件"), texts(list.getChildAt(0)))
    }

    @Test
    fun delistAsksThenTakesTheProductOffAndReloads() {
        val me = loginAs("13700000503")
        val keep = product(me, "栀子", 3, 0)
        val gone = product(me, "月季", 6, 0)
        val (_, list) = open(1, 2)
        // Row 0 is 月季, the product added last, so delisting it should leave only 栀子.
        list.getChildAt(0).findViewById<View>(R.id.product_item_right_btn_0).performClick()
        waitUntil("asked") { lastMessage()?.contains("确定商品下架吗？") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        waitUntil("reloaded") { list.adapter.itemCount == 1 && texts(list).firstOrNull() == "栀子" }
        // Only the tapped product is taken off sale on the server; the other one keeps onSale
        // true.
        assertFalse(gone.onSale)
        assertEquals(true, keep.onSale)
    }

    @Test
    fun delistQuestionClosesWhenTheScreenIsRecreated() {
        product(loginAs("13700000505"), "茶花", 4, 0)
        val c = start(CountActivity::class.java, Bundle().apply { putInt("type", 0) })
        val list = c.get().findViewById<RecyclerView>(R.id.common_recycler)
        waitUntil("rows") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.product_item_right_btn_0).performClick()
        waitUntil("asked") { lastMessage()?.contains("确定商品下架吗？") == true }
        // Recreates the screen while the delist question is showing; the fragment tagged "del"
        // must be gone and the old dialog hidden, so no question stays open without the row it was
        // asked about.
        val again = c.recreate().get()
        waitUntil("no empty question left") { again.supportFragmentManager.findFragmentByTag("del") == null }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun listReloadsOnResumeWhenFlagged() {
        val me = loginAs("13700000504")
        val p = product(me, "山茶", 8, 0)
        val controller = start(CountActivity::class.java, Bundle().apply { putInt("type", 1) })
        val list = controller.get().findViewById<RecyclerView>(R.id.common_recycler)
        waitUntil("rows") { texts(list).contains("库存8件") }
        p.stockQuantity = 5
        // The flag is set before pause and resume because the screen is expected to reload only
        // when it is true, and then to reset it to false.
        Constants.count_need_refresh = true
        controller.pause().resume()
        waitUntil("reloaded") { texts(list).contains("库存5件") }
        assertFalse(Constants.count_need_refresh)
    }
}
