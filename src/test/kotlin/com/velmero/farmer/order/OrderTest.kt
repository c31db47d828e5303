/*
 * Robolectric tests of the order screens against the stub shop server. Each test seeds
 * server.orders, starts OrderActivity on a chosen tab and reads the tab lists as text. The tabs
 * are fragments of a FragmentPagerItemAdapter, so page waits until a tab's fragment exists and has
 * a view before looking anything up in it, and tab then waits until that list's texts satisfy a
 * predicate. Follow-up screens (the QR screen and the send-confirmation screen) are started by
 * hand from the extras of the intent that the list tap recorded. Results are checked on the order
 * objects the server holds.
 */
package com.velmero.farmer.order

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.velmero.farmer.AppTest
import com.velmero.farmer.R
import com.velmero.farmer.logistics.click
import com.velmero.farmer.logistics.pull
import com.velmero.farmer.utils.SPUtils
import com.velmero.farmer.views.activities.order.OrderActivity
import com.velmero.farmer.views.activities.order.OrderQrActivity
import com.velmero.farmer.views.activities.order.send.ConfirmSendProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.Shop
import stubs.server.ShopServer
import java.math.BigDecimal

class OrderTest : AppTest() {

    /**
     * Builds an order with one item (quantity 2, special price 10, list price 12) and adds it to
     * server.orders. The same object stays in the server's list, so tests read state changes
     * straight from the returned value. The expected total is 2 × 10 = 20.00.
     */
    private fun order(shop: ShopServer.User, no: String, state: Int, logistics: String = "1", name: String = "小园花店") = Shop.Order().apply {
        orderNo = no; shopId = shop.id; shopName = name; this.state = state; logisticsId = logistics
        receiveName = "林一"; receivePhone = "13800000009"; receiveAddress = "花街1号"; createTime = "2026-12-01 10:00:00"
        items.add(Shop.OrderItem().apply { productName = "小雏菊"; pumber = 2; price = BigDecimal("12"); specialPrice = BigDecimal("10") })
    }.also { server.orders.add(it) }

    /** The page of tab i, once it has its view. */
    private fun page(a: OrderActivity, i: Int): View {
        val pager = a.findViewById<ViewPager>(R.id.order_viewpager)
        // Selecting the tab lets the pager create that fragment; until then getPage can still
        // return null.
        pager.currentItem = i
        waitUntil { (pager.adapter as FragmentPagerItemAdapter).getPage(i)?.view != null }
        return (pager.adapter as FragmentPagerItemAdapter).getPage(i).view!!
    }

    /** The list of tab i, once it shows what holds. */
    private fun tab(a: OrderActivity, i: Int, what: (List<String>) -> Boolean): RecyclerView {
        val list = page(a, i).findViewById<RecyclerView>(R.id.common_recycler)
        waitUntil("tab $i") { what(texts(list)) }
        return list
    }

    @Test
    fun tabsListTheirOrdersAndSelfPickupConfirmMovesTheOrder() {
        val me = loginAs("13700000101")
        order(me, "A101", 1)
        val pickup = order(me, "A102", 2)
        order(me, "A103", 4)
        order(server.user("13700000199"), "A199", 2, name = "别家花店")
        // The "type" extra picks the opening tab: "2" opens index 2, as the next line checks.
        val a = start(OrderActivity::class.java, Bundle().apply { putString("type", "2") }).get()
        assertEquals(2, a.findViewById<ViewPager>(R.id.order_viewpager).currentItem)

        // Tab 0 lists this shop's orders in every state and leaves out the other shop's order.
        val all = tab(a, 0) { it.contains("已完成") }
        assertEquals("only this shop's orders", 3, all.adapter.itemCount)
        // Texts are listed in view order. 10.00 is the special price and 12.00 the list price, the
        // total is 2 × 10 = 20.00, and only the date part of the creation time is shown.
        assertEquals(listOf("小园花店", "小雏菊", "10.00", "12.00", "x2", "未评价", "共1件商品", "总计 20.00元", "订单时间：2026-12-01", "已完成"),
                texts(all.getChildAt(0)))
        // Exactly one row carries this shop's name, so tab 1 holds only the state-1 order with its
        // QR action.
        tab(a, 1) { it.contains("查看二维码") && it.count { t -> t == "小园花店" } == 1 }

        // Tab 2 holds the state-2 order with logistics "1", whose action is the self-pickup
        // confirmation.
        val toSend = tab(a, 2) { it.contains("确认已自提") }
        assertTrue(texts(toSend).contains("买家电话：13800000009"))
        click(toSend, "确认已自提")
        // Confirming moves the server's order to state 3, and the reloaded tab is then empty.
        waitUntil("order sent and list reloaded") { pickup.state == 3 && texts(toSend).isEmpty() }
    }

    @Test
    fun orderQrHoldsNumberAndMoney() {
        val me = loginAs("13700000102")
        order(me, "Q102", 1)
        val a = start(OrderActivity::class.java, Bundle().apply { putString("type", "1") }).get()
        click(tab(a, 1) { it.contains("查看二维码") }, "查看二维码")
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(OrderQrActivity::class.java.name, intent.component.className)

        // The QR screen is started with the extras the list tap put into its intent.
        val qr = start(OrderQrActivity::class.java, intent.extras).get()
        val bitmap = (qr.findViewById<ImageView>(R.id.order_qr_img).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // The image is decoded back with ZXing. It must carry the order number and the 20.00
        // total, joined by a bar.
        assertEquals("Q102|20.00", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)

        // Started without extras, the screen only reports that no order info was found.
        start(OrderQrActivity::class.java)
        assertEquals("未获取到订单信息", lastMessage())
    }

    @Test
    fun expressSendNeedsNumberAndOnlyTheShopsOrder() {
        val me = loginAs("13700000103")
        // Logistics "2" gives the express-send action instead of the self-pickup one.
        val express = order(me, "E103", 2, logistics = "2")
        val other = order(server.user("13700000198"), "E198", 2, logistics = "2")
        val a = start(OrderActivity::class.java, Bundle().apply { putString("type", "2") }).get()
        click(tab(a, 2) { it.contains("确认发货") }, "确认发货")
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ConfirmSendProductActivity::class.java.name, intent.component.className)

        val send = start(ConfirmSendProductActivity::class.java, intent.extras).get()
        send.findViewById<View>(R.id.confirm_send_btn).performClick()
        // Sending with an empty express field only shows a message.
        assertEquals("为获取到快递单号", lastMessage())
        send.findViewById<EditText>(R.id.confirm_send_express_edit).setText("SF0103")
        send.findViewById<View>(R.id.confirm_send_btn).performClick()
        waitUntil("sent and closed") { send.isFinishing }
        assertEquals(3, express.state)
        assertEquals("SF0103", express.expressNo)

        // Starts the send screen directly with another shop's order number. The server refuses it,
        // the screen stays open and that order stays in state 2.
        val foreign = start(ConfirmSendProductActivity::class.java, Bundle().apply { putString("orderId", "E198") }).get()
        foreign.findViewById<EditText>(R.id.confirm_send_express_edit).setText("SF0198")
        foreign.findViewById<View>(R.id.confirm_send_btn).performClick()
        waitUntil("refused") { lastMessage() == "订单不存在" }
        assertFalse(foreign.isFinishing)
        assertEquals(2, other.state)
    }

    @Test
    fun orderListErrorReloadsOnTapPagesAndShowsNoRecord() {
        // With this token the list request fails, and the error view shows the network-error text.
        SPUtils.setValue("token", "unknown-token")
        val a = start(OrderActivity::class.java).get()
        val root = page(a, 0)
        val error = root.findViewById<View>(R.id.common_error_view)
        waitUntil("error view") { error.visibility == View.VISIBLE }
        assertTrue(texts(error).contains(a.getString(R.string.error_net)))

        // Logging in afterwards stores a working token, so tapping the error view retries with it.
        val me = loginAs("13700000104")
        repeat(12) { order(me, "P104-$it", 4) }
        error.performClick()
        val list = root.findViewById<RecyclerView>(R.id.common_recycler)
        // The first page holds 10 of the 12 orders, and pulling up appends the other 2.
        waitUntil("reloaded") { list.adapter.itemCount == 10 && error.visibility == View.GONE }
        pull(root.findViewById(R.id.common_refresh), up = true)
        waitUntil("next page appended") { list.adapter.itemCount == 12 }

        // This shop has no state-2 orders, so tab 2's error view shows only the no-record text.
        val empty = page(a, 2).findViewById<View>(R.id.common_error_view)
        waitUntil("no-record view") { empty.visibility == View.VISIBLE }
        assertEquals(listOf(a.getString(R.string.error_no_record)), texts(empty))
        // After the token is broken again, tapping the no-record view reloads. The failure then
        // puts the network-error text into the same view.
        SPUtils.setValue("token", "unknown-token")
        empty.performClick()
        waitUntil("error with its title") { texts(empty).contains(a.getString(R.string.error_net)) }
    }
}
