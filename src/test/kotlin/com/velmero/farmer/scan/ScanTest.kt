/*
 * Robolectric tests of the scan cart in ScanActivity. Each test seeds products on the stub server
 * and feeds their codes to the camera preview as built QR frames. It then drives the cart's
 * RecyclerView of shop header rows and product rows, reading each row by scrolling to its adapter
 * position and waiting for its view holder. A checkbox counts as ticked when its drawable was
 * created from cart_checked. The cases cover grouping by shop, ticking and the total, quantity
 * limits set by minimum and stock, deleting, and placing an order that changes the server's stock.
 */
package com.velmero.farmer.scan

import android.hardware.Camera
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.bertsir.zbar.CameraPreview
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velmero.farmer.AppTest
import com.velmero.farmer.R
import com.velmero.farmer.data.model.ScanCartGroup
import com.velmero.farmer.views.activities.scan.adapter.ScanCartAdapter
import com.velmero.farmer.views.activities.order.OrderQrActivity
import com.velmero.farmer.views.activities.scan.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Shop
import stubs.server.ShopServer
import java.math.BigDecimal

class ScanTest : AppTest() {

    private fun product(shop: ShopServer.User, shopName: String, name: String, stock: Int, min: Int, special: String) = Shop.Product().apply {
        // Each product gets a new server id and the code goods-<id>, which is the text the QR
        // frame carries.
        id = server.newId().toString(); shopId = shop.id; this.shopName = shopName; code = "goods-$id"; this.name = name
        // The list price is fixed at 99, while the special price is what the totals below
        // multiply.
        categoryName = "盆栽"; stockQuantity = stock; minimum = min; price = BigDecimal("99"); specialPrice = BigDecimal(special)
    }.also { server.products.add(it) }

    /** Presses start and holds the product's QR code in front of the camera. */
    private fun scan(a: ScanActivity, p: Shop.Product) {
        a.findViewById<View>(R.id.scan_btn_start).performClick()
        assertEquals("正在扫描...", a.findViewById<TextView>(R.id.scan_btn_start).text.toString())
        val preview = a.findViewById<CameraPreview>(R.id.camera_view)
        // The preview's camera field is private, so it is read by reflection to get the frame size
        // and to push a frame through its shadow.
        val camera = CameraPreview::class.java.getDeclaredField("camera").run { isAccessible = true; get(preview) as Camera }
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode(p.code, BarcodeFormat.QR_CODE, size.width, size.height)
        // An NV21 frame is a full-size luma plane followed by a half-size chroma plane, so it
        // takes width × height × 3 / 2 bytes. Chroma stays at the neutral 128, so only brightness
        // carries the code.
        val nv21 = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // Only the luma plane is written: a low value for dark modules and a high one for light
        // modules.
        for (y in 0 until size.height) for (x in 0 until size.width) nv21[y * size.width + x] = if (code[x, y]) 16 else 235.toByte()
        shadowOf(camera).invokePreviewCallback(nv21)
        // Scanning counts as done once the product is in the adapter data; the button then returns
        // to its idle label.
        waitUntil("product shown") { (list(a).adapter as ScanCartAdapter).data.any { (it as? ScanCartGroup.ScanCartProduct)?.name == p.name } }
        assertEquals("开始扫描", a.findViewById<TextView>(R.id.scan_btn_start).text.toString())
    }

    private fun list(a: ScanActivity) = a.findViewById<RecyclerView>(R.id.scan_product_recycler)

    private fun row(a: ScanActivity, i: Int): View {
        // Scrolling makes the RecyclerView bind the row; findViewHolderForAdapterPosition returns
        // null for positions that aren't laid out.
        list(a).scrollToPosition(i)
        waitUntil("row $i") { list(a).findViewHolderForAdapterPosition(i) != null }
        return list(a).findViewHolderForAdapterPosition(i).itemView
    }

    private fun tap(a: ScanActivity, i: Int, id: Int) = row(a, i).findViewById<View>(id).performClick()

    /**
     * The shadow tells which drawable resource the checkbox image was created from.
     */
    private fun ticked(view: View) = shadowOf((view as ImageView).drawable).createdFromResId == R.drawable.cart_checked

    /** Which rows (shops and products) are ticked, in order. */
    private fun ticks(a: ScanActivity) = (0 until list(a).adapter.itemCount).map {
        // Shop rows have store_checkbox and product rows have product_checkbox; the elvis takes
        // whichever one the row has.
        ticked(row(a, it).findViewById<View>(R.id.store_checkbox) ?: row(a, it).findViewById(R.id.product_checkbox))
    }

    private fun total(a: ScanActivity) = a.findViewById<TextView>(R.id.cart_bottom_pay_money).text.toString()

    /**
     * Presses the positive button of the latest dialog, which is the delete confirmation.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()

    @Test
    fun scannedCodeBecomesAPlacedOrder() {
        val seller = server.user("13700000601")
        val p = product(seller, "晨光花圃", "蝴蝶兰", 10, 2, "5")
        val me = loginAs("13700000602")
        val a = start(ScanActivity::class.java).get()
        scan(a, p)
        assertEquals(listOf("晨光花圃"), texts(row(a, 0)))
        // The product row shows the category, the special price, the list price and a starting
        // quantity equal to the minimum, 2.
        assertTrue(texts(row(a, 1)).containsAll(listOf("蝴蝶兰", "盆栽", "5.00", "￥99.00", "2")))
        tap(a, 1, R.id.product_checkbox_layout)
        // Ticking the only product also ticks its shop. The total is 2 × 5 = 10.0.
        assertEquals(listOf(true, true), ticks(a))
        assertEquals("10.0", total(a))

        a.findViewById<View>(R.id.cart_bottom_btn_pay).performClick()
        waitUntil("ordered") { a.isFinishing }
        assertEquals("下单成功", lastMessage())
        val order = server.orders.last()
        assertEquals(listOf<Any>(me.id, seller.id, 1), listOf(order.buyerId, order.shopId, order.state))
        assertEquals(listOf(p.id to 2), order.items.map { it.productId to it.pumber })
        // Stock 10 drops by the 2 ordered to 8, and the sale count rises to 2.
        assertEquals(8 to 2, p.stockQuantity to p.saleNum)
        val qr = shadowOf(a).nextStartedActivity
        assertEquals(OrderQrActivity::class.java.name, qr.component.className)
        // After the order is placed, the QR screen opens for the new order number.
        assertEquals(order.orderNo, qr.getStringExtra("orderId"))
    }

    /** A cart of shop A (a1 with a picture, a2) and shop B (b1), scanned one by one. */
    private fun cart(phone: String): ScanActivity {
        // phone + "1" and phone + "2" are the two seller accounts, both different from the buyer's
        // phone.
        val a1 = product(server.user(phone + "1"), "甲店", "文竹", 3, 1, "2.5")
        // Only a1 gets a picture, stored in the stub server's file store.
        server.files["pic-$phone"] = "picture".toByteArray()
        a1.pictures.add(Shop.Picture().apply { pictureUrl = server.fileUrl("pic-$phone") })
        val a2 = product(server.user(phone + "1"), "甲店", "吊兰", 10, 2, "4")
        val b1 = product(server.user(phone + "2"), "乙店", "芦荟", 5, 1, "10")
        loginAs(phone)
        val a = start(ScanActivity::class.java).get()
        // The products are scanned as a1, b1, a2, yet a2 is listed under shop A, so the list
        // groups rows by shop.
        listOf(a1, b1, a2).forEach { scan(a, it) }
        assertEquals(listOf("甲店", "文竹", "吊兰", "乙店", "芦荟"), (0..4).map { texts(row(a, it)).first() })
        return a
    }

    @Test
    fun selectingShopsProductsAndAllAndTheTotal() {
        val a = cart("1370000061")
        tap(a, 0, R.id.store_checkbox_layout)
        // Ticking a shop ticks all its products: a1 at 1 × 2.5 plus a2 at 2 × 4 gives 10.5.
        assertEquals(listOf(true, true, true, false, false), ticks(a))
        assertEquals("10.5", total(a))
        tap(a, 1, R.id.product_checkbox_layout)
        // Unticking one product also unticks its shop while a2 stays ticked; ticking it back ticks
        // the shop again.
        assertEquals(listOf(false, false, true, false, false), ticks(a))
        tap(a, 1, R.id.product_checkbox_layout)
        assertEquals(listOf(true, true, true, false, false), ticks(a))

        a.findViewById<View>(R.id.cart_checkbox_layout).performClick()
        assertEquals(List(5) { true }, ticks(a))
        assertTrue(ticked(a.findViewById(R.id.cart_checkbox)))
        // Select-all ticks all five rows and the bottom box: 10.5 + 10 = 20.5.
        assertEquals("20.5", total(a))
        a.findViewById<View>(R.id.cart_checkbox_layout).performClick()
        assertEquals(List(5) { false }, ticks(a))
        assertEquals("0.0", total(a))
        a.findViewById<View>(R.id.cart_bottom_btn_pay).performClick()
        // Paying with nothing ticked is refused with a message.
        assertEquals("请先选择支付产品", lastMessage())
    }

    @Test
    fun quantitiesStayBetweenMinimumAndStock() {
        val a = cart("1370000062")
        val num = { i: Int -> row(a, i).findViewById<TextView>(R.id.product_num).text.toString() }
        tap(a, 1, R.id.product_btn_increase)
        tap(a, 1, R.id.product_btn_increase)
        waitUntil { num(1) == "3" }
        tap(a, 1, R.id.product_btn_increase)
        // a1 starts at its minimum 1 and has stock 3, so two increases reach 3 and a third is
        // refused.
        assertEquals("不能多于库存数量", lastMessage())
        tap(a, 2, R.id.product_btn_minus)
        // a2 starts at its minimum of 2, so decreasing is refused and the count stays 2.
        assertEquals("不能少于最低采购数量", lastMessage())
        assertEquals("2", num(2))

        tap(a, 4, R.id.product_num)
        waitUntil("number dialog") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_num) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_num).setText("9")
        dialog.findViewById<View>(R.id.dialog_Pbutton).performClick()
        assertEquals("不能多于库存数量", lastMessage())
        // Entering 9 for b1, whose stock is 5, is refused and the field is reset to the stock.
        assertEquals("5", dialog.findViewById<EditText>(R.id.dialog_num).text.toString())
        dialog.findViewById<View>(R.id.dialog_Pbutton).performClick()
        // Confirming again accepts the corrected 5, and the other rows keep their counts.
        waitUntil("set") { num(4) == "5" }
        assertEquals(listOf("3", "2"), listOf(num(1), num(2)))

        tap(a, 2, R.id.product_num)
        waitUntil("number dialog again") { ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.dialog_num) != null } }
        val again = ShadowDialog.getLatestDialog()
        val field = again.findViewById<EditText>(R.id.dialog_num)
        // This value is beyond Int range. It is still refused, and the field is reset to a2's
        // stock of 10.
        field.setText("99999999999")
        again.findViewById<View>(R.id.dialog_Pbutton).performClick()
        assertEquals("不能多于库存数量", lastMessage())
        assertEquals("10", field.text.toString())
    }

    @Test
    fun deleteAsksAndTakesEmptiedShopsAway() {
        val a = cart("1370000063")
        // Waiting for a1's picture first means the null check below shows that a2, now bound at
        // that position, has no picture of its own.
        waitUntil("picture shown") { row(a, 1).findViewById<ImageView>(R.id.product_img).drawable != null }
        // a2 is ticked before a1 is deleted, so the ticks after the delete show that the selection
        // stays on a2 and its shop.
        tap(a, 2, R.id.product_checkbox_layout)
        tap(a, 1, R.id.product_del_goods)
        waitUntil("asked") { lastMessage()?.contains("是否删除所选产品") == true }
        confirm()
        waitUntil { list(a).adapter.itemCount == 4 }
        assertEquals(listOf("甲店", "吊兰", "乙店", "芦荟"), (0..3).map { texts(row(a, it)).first() })
        assertEquals(listOf(true, true, false, false), ticks(a))
        assertNull("no picture of its own", row(a, 1).findViewById<ImageView>(R.id.product_img).drawable)

        tap(a, 3, R.id.product_del_goods)
        waitUntil("asked") { ShadowDialog.getLatestDialog().isShowing }
        confirm()
        waitUntil { list(a).adapter.itemCount == 2 }
        // Deleting b1 also removes the now-empty shop B, leaving only a2 ticked: 2 × 4 = 8.0.
        assertEquals("8.0", total(a))
        tap(a, 1, R.id.product_del_goods)
        waitUntil("asked") { ShadowDialog.getLatestDialog().isShowing }
        confirm()
        waitUntil { list(a).adapter.itemCount == 0 }
        // Deleting the last product removes its shop too, shows the empty layout and sets the
        // total to 0.0.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.scan_empty_layout).visibility)
        assertEquals("0.0", total(a))
    }
}
