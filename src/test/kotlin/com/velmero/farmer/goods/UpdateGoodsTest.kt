/*
 * Drives the add and edit product form end to end: images chosen from the album and uploaded into
 * the image grid, a cover chosen and images deleted, a video recorded through the recorder screen,
 * field validation, and the submit that creates or updates a product on the server. The helpers
 * run in this order: opened() waits for the loading dialog to close, addImage() and record() feed
 * shadowed activity results back to the form, fillAll() sets the pickers and text fields, and
 * submit() waits for the outcome. The grid adapter's data is the state most tests read: type 0
 * entries are images and one type 1 entry is the add tile. MyUtils.lastClickTime is zeroed before
 * taps so the form's fast-click guard lets them through. An edit sets
 * Constants.count_need_refresh; a create leaves it false.
 */
package com.velmero.farmer.goods

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import com.velmero.farmer.AppTest
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.data.model.ScanGoodsInfo
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.views.activities.goods.ScanGoodsActivity
import com.velmero.farmer.views.activities.goods.UpdateGoodsActivity
import com.velmero.farmer.views.activities.goods.adapter.UploadImageAdapter
import com.velmero.farmer.views.activities.goods.video.MediaRecorderActivity
import com.velmero.farmer.views.activities.goods.video.VideoPlayerActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.Shop
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class UpdateGoodsTest : AppTest() {

    /**
     * Writes "<name> bytes" into the cache dir, so every file has unique content; key() depends on
     * this to find the file's upload on the server.
     */
    private fun file(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes("$name bytes".toByteArray()) }

    /** Lets the next tap through MyUtils.isFastClick. */
    private fun slowTap() = MyUtils::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(MyUtils, 0L) }

    /**
     * The form loads colours and categories behind a dialog, and the pickers can only be used
     * after that dialog hides.
     */
    private fun opened(): UpdateGoodsActivity {
        val a = start(UpdateGoodsActivity::class.java).get()
        waitUntil("colours and categories") { !ShadowDialog.getLatestDialog().isShowing }
        return a
    }

    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.upload_img_recycler)

    /**
     * Reads the adapter's model list directly, so assertions see items even before the grid has
     * laid out their rows.
     */
    private fun items(a: Activity) = (grid(a).adapter as UploadImageAdapter).data

    /** Album -> the image at file, uploaded and shown. */
    private fun addImage(a: Activity, image: File) {
        slowTap()
        grid(a).findViewById<View>(R.id.add_item).performClick()
        // Runs the main looper so the chooser dialog opened by the add tile is showing before its
        // gallery button is clicked.
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.take_pic_gallery).performClick()
        // The gallery choice starts an activity for result, and the test answers it with the
        // file's Uri the way an album app would.
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // For an added image, imgUrl holds the local file path; the wait also needs a grid row for
        // every item, so getChildAt works afterwards.
        waitUntil("image uploaded") { items(a).any { it.imgUrl == image.path } && grid(a).childCount == items(a).size }
    }

    private fun pick(a: Activity, id: Int, item: String) {
        a.findViewById<View>(id).performClick()
        // Opens the list dialog for the field and clicks the entry whose shown text is item.
        val picker = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog)
        picker.clickOnItem(picker.items.indexOf(item))
    }

    private fun fill(a: Activity, vararg values: Pair<Int, String>) = values.forEach { a.findViewById<EditText>(it.first).setText(it.second) }

    private fun fillAll(a: Activity) {
        pick(a, R.id.update_goods_classify_select, "盆栽")
        pick(a, R.id.update_goods_color_select, "黄色")
        // These values are read back in createsProductFromTheForm: num becomes stockQuantity,
        // limit becomes minimum, old price becomes price and now price becomes specialPrice.
        fill(a, R.id.update_goods_name_edit to "金钱树", R.id.update_goods_num_edit to "30", R.id.update_goods_limit_num_edit to "3",
                R.id.update_goods_old_price_edit to "58", R.id.update_goods_now_price_edit to "48.5", R.id.update_goods_desc_edit to "叶片油亮")
    }

    /**
     * Success is seen as the form finishing and a refusal as a message that starts with 请; either
     * way the last message is returned, and after a success that is the success text.
     */
    private fun submit(a: Activity): String? {
        a.findViewById<View>(R.id.update_goods_btn_confirm).performClick()
        waitUntil("answer") { a.isFinishing || lastMessage()?.startsWith("请") == true }
        return lastMessage()
    }

    /**
     * Matches by content, so it finds the server file whose bytes equal the local file's bytes.
     */
    private fun key(image: File) = server.files.entries.first { it.value.contentEquals(image.readBytes()) }.key

    @Test
    fun createsProductFromTheForm() {
        val me = loginAs("13700000401")
        val a = opened()
        // A new form holds only the add tile.
        assertEquals(listOf(1), items(a).map { it.type })
        val image = file("create.jpg")
        addImage(a, image)
        // Each uploaded image is inserted ahead of the add tile, which stays last.
        assertEquals(listOf(0, 1), items(a).map { it.type })
        fillAll(a)
        assertEquals("商品添加成功", submit(a))
        assertTrue(a.isFinishing)
        val p = server.products.last()
        // The 盆栽 picker entry is stored as category "2" with categoryName 盆栽, and the product is
        // owned by the logged-in shop.
        assertEquals(listOf("金钱树", "2", "盆栽", "黄色", 30, 3, BigDecimal("58"), BigDecimal("48.5"), "叶片油亮", me.id),
                listOf(p.name, p.category, p.categoryName, p.color, p.stockQuantity, p.minimum, p.price, p.specialPrice, p.fullDescription, p.shopId))
        // The saved picture points to the server url of the uploaded file, not to the local path
        // the grid showed.
        assertEquals(listOf(server.fileUrl(key(image))), p.pictures.map { it.pictureUrl })
        assertFalse(Constants.count_need_refresh)
    }

    @Test
    fun editsProductAndFlagsTheGoodsList() {
        val me = loginAs("13700000402")
        server.files["edit-402"] = "edit image".toByteArray()
        val p = Shop.Product().apply {
            id = server.newId().toString(); shopId = me.id; shopName = "小园"; code = "goods-$id"; name = "白玫瑰"; category = "1"
            categoryName = "鲜切花"; color = "白色"; stockQuantity = 20; minimum = 2; price = BigDecimal("12"); specialPrice = BigDecimal("10")
            fullDescription = "十枝一扎"; pictures.add(Shop.Picture().apply { pictureUrl = server.fileUrl("edit-402"); fileType = "0"; isCover = true })
        }
        server.products.add(p)
        // Type 1 together with an id opens the form in edit mode, and the form loads that product
        // from the server.
        val a = start(UpdateGoodsActivity::class.java, Bundle().apply { putInt("type", 1); putString("id", p.id) }).get()
        val name = a.findViewById<EditText>(R.id.update_goods_name_edit)
        waitUntil("product loaded") { name.text.toString() == "白玫瑰" }
        // Prices are shown with two decimals, so BigDecimal("12") is shown as 12.00.
        assertEquals(listOf("鲜切花", "白色", "20", "2", "12.00", "10.00", "十枝一扎"), listOf(R.id.update_goods_classify_select,
                R.id.update_goods_color_select, R.id.update_goods_num_edit, R.id.update_goods_limit_num_edit, R.id.update_goods_old_price_edit,
                R.id.update_goods_now_price_edit, R.id.update_goods_desc_edit).map { a.findViewById<TextView>(it).text.toString() })
        // The loaded picture becomes one item holding its server url, followed by the add tile
        // with a null imgUrl.
        assertEquals(listOf(server.fileUrl("edit-402"), null), items(a).map { it.imgUrl })

        fill(a, R.id.update_goods_now_price_edit to "9.5")
        assertEquals("商品修改成功", submit(a))
        val saved = server.products.single { it.id == p.id }
        assertEquals(BigDecimal("9.5"), saved.specialPrice)
        // The untouched picture keeps the url it had when the product was loaded.
        assertEquals(listOf(server.fileUrl("edit-402")), saved.pictures.map { it.pictureUrl })
        assertTrue(Constants.count_need_refresh)
    }

    @Test
    fun addTileGoesAtTheLimitCoverIsChosenOnceAndDeleteKeepsTheCover() {
        loginAs("13700000403")
        val a = opened()
        val images = (1..3).map { file("limit$it.jpg") }
        images.forEach { addImage(a, it) }
        // After three images the grid has no type 1 entry, so the add tile is hidden at three
        // images.
        assertEquals(listOf(0, 0, 0), items(a).map { it.type })
        // Before a cover is chosen, every image shows the 设为封面 label.
        assertEquals(listOf("设为封面", "设为封面", "设为封面"), texts(grid(a)))

        grid(a).getChildAt(1).findViewById<View>(R.id.upload_img_cover_txt).performClick()
        // Once image 2 is the cover, the only label left in the grid is 封面, so no other image can
        // also be chosen as cover.
        waitUntil { texts(grid(a)) == listOf("封面") }

        // A long press on image 1 asks before deleting it; after confirming, two images are left
        // and the add tile comes back last.
        grid(a).getChildAt(0).performLongClick()
        ShadowLooper.idleMainLooper()
        assertTrue(lastMessage()!!.contains("确定删除该图片吗？"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        waitUntil("tile back") { items(a).map { it.type } == listOf(0, 0, 1) }

        fillAll(a)
        assertEquals("商品添加成功", submit(a))
        val pictures = server.products.last().pictures
        // Only images 2 and 3 are uploaded, in grid order, and the cover stays on image 2, which
        // is now first.
        assertEquals(listOf(images[1], images[2]).map { server.fileUrl(key(it)) }, pictures.map { it.pictureUrl })
        assertEquals(listOf(true, false), pictures.map { it.isCover })
    }

    @Test
    fun submitIsRefusedUntilTheFieldsAreFilled() {
        loginAs("13700000404")
        // Kept to check that no refusal created a product.
        val count = server.products.size
        val a = opened()
        // The refusals come in a fixed order: name, then image, then category, and an emptied
        // current price is caught last even with every other field filled.
        assertEquals("请输入商品名称", submit(a))
        fill(a, R.id.update_goods_name_edit to "文竹")
        assertEquals("请上传商品图片", submit(a))
        addImage(a, file("refuse.jpg"))
        assertEquals("请选择商品分类", submit(a))
        fillAll(a)
        fill(a, R.id.update_goods_now_price_edit to "")
        assertEquals("请输入商品现价", submit(a))
        assertFalse(a.isFinishing)
        assertEquals(count, server.products.size)
    }

    /** Video tile -> recorder -> camera app; answers what the recorder returns. */
    private fun record(a: Activity, clip: String): Intent {
        slowTap()
        a.findViewById<View>(R.id.update_goods_add_video_img).performClick()
        // While no video exists, the video tile starts MediaRecorderActivity for a result.
        val toRecorder = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(MediaRecorderActivity::class.java.name, toRecorder.component.className)
        // Once set up, the recorder starts the camera's video capture for a result straight away.
        val recorder = Robolectric.buildActivity(MediaRecorderActivity::class.java, toRecorder).setup().get()
        val camera = shadowOf(recorder).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.action)
        // The output Uri's path begins with /external/; without that prefix it is the path inside
        // external storage, where the test writes the clip as a camera would.
        val out = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).path!!.removePrefix("/external/")
        File(Environment.getExternalStorageDirectory(), out).writeText(clip)
        // The camera answers OK with no data; the recorder must then finish with RESULT_OK and a
        // result intent holding "video_uri".
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null)
        assertTrue(recorder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        // The recorder's result goes back to the form, which uploads the clip and shows the play
        // icon.
        shadowOf(a).receiveResult(toRecorder, Activity.RESULT_OK, shadowOf(recorder).resultIntent)
        waitUntil("video uploaded") { server.files.values.any { String(it) == clip } && a.findViewById<View>(R.id.update_goods_play).visibility == View.VISIBLE }
        return shadowOf(recorder).resultIntent
    }

    @Test
    fun videoIsRecordedUploadedPlayedAndDeletedByLongPress() {
        loginAs("13700000405")
        val a = opened()
        val video = a.findViewById<View>(R.id.update_goods_add_video_img)
        val recorded = record(a, "clip one")
        // video_uri is a local path whose file holds the recorded clip.
        assertEquals("clip one", File(recorded.getStringExtra("video_uri")).readText())

        slowTap()
        // Once a video exists, a tap plays it instead of recording again: VideoPlayerActivity gets
        // video_uri as its "path" extra.
        video.performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component.className)
        assertEquals(recorded.getStringExtra("video_uri"), play.getStringExtra("path"))

        // a long press (finger down, held, up) asks to delete and opens nothing
        slowTap()
        // Clears the started activities so the null check below only sees what the long press
        // starts.
        shadowOf(a).clearNextStartedActivities()
        val t = SystemClock.uptimeMillis()
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Moves the clock past the long-press timeout while the finger is down, so the touch
        // counts as a long press.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200L, TimeUnit.MILLISECONDS)
        video.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        ShadowLooper.idleMainLooper()
        // The long press must not also count as a tap that opens the player.
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(lastMessage()!!.contains("确定删除此视频吗？"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        waitUntil("video gone") { a.findViewById<View>(R.id.update_goods_play).visibility == View.GONE }

        // After the delete, a second recording is made, and only that clip is saved with the
        // product.
        record(a, "clip two")
        addImage(a, file("video.jpg"))
        fillAll(a)
        assertEquals("商品添加成功", submit(a))
        val clip = server.files.entries.first { String(it.value) == "clip two" }.key
        // The image is saved first with fileType "0" and the video second with fileType "1".
        assertEquals(listOf("0", "1"), server.products.last().pictures.map { it.fileType })
        assertEquals(server.fileUrl(clip), server.products.last().pictures[1].pictureUrl)
    }

    @Test
    fun previewShowsTheInfo() {
        // The second argument is shown as the old price and the third as the current price.
        val info = ScanGoodsInfo("多肉拼盘", "35.00", "29.90", "六种多肉", "绿色", arrayListOf("http://a.example/1.png", "http://a.example/2.png"))
        val a = start(ScanGoodsActivity::class.java, Bundle().apply { putSerializable("info", info) }).get()
        assertEquals(listOf("多肉拼盘", "29.90", "35.00", "绿色", "六种多肉"), listOf(R.id.flower_detail_product_name, R.id.flower_detail_now_price,
                R.id.flower_detail_old_price, R.id.flower_detail_color, R.id.flower_detail_product_des).map { a.findViewById<TextView>(it).text.toString() })
        val banner = a.findViewById<Banner>(R.id.flower_detail_banner)
        // The banner's inner ViewPager has one page for each image url, 2 here.
        assertEquals(2, (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<ViewPager>().single().adapter.count)
    }
}
