/*
 * Robolectric tests of the personal screens: the profile in PersonActivity, editing in
 * PersonInfoActivity and the default address in AddressActivity. All run against the stub server
 * user that loginAs returns. The screens load whatever is set on that object and save their
 * changes back to it, so each test edits the user, drives the views, then checks the user and
 * SPUtils. Picture uploads go through pickPhoto, which answers the gallery request with a file
 * written to the cache directory. uploaded maps a saved URL back to the bytes the server stored
 * under it.
 */
package com.velmero.farmer.person

import android.app.Activity
import android.app.AlertDialog
import android.app.DialogFragment
import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.velmero.farmer.AppTest
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.utils.SPUtils
import com.velmero.farmer.views.activities.count.CountActivity
import com.velmero.farmer.views.activities.login.LoginActivity
import com.velmero.farmer.views.activities.person.PersonActivity
import com.velmero.farmer.views.activities.person.address.AddressActivity
import com.velmero.farmer.views.activities.person.info.PersonInfoActivity
import com.velmero.farmer.views.activities.person.wallet.WalletActivity
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class PersonTest : AppTest() {
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun person(): PersonActivity {
        val a = start(PersonActivity::class.java).get()
        // A filled phone field marks the profile request as done before a test taps any row.
        waitUntil("profile shown") { a.text(R.id.person_phone).isNotEmpty() }
        return a
    }

    /** Taps the row, picks "从相册选择" and answers with a photo from the album (by file or content link); returns the photo's bytes. */
    private fun pickPhoto(a: Activity, row: Int, contentLink: Boolean = false): ByteArray {
        a.findViewById<View>(row).performClick()
        // Runs pending fragment transactions now, so the dialog fragment tagged "pic" can be found
        // on the next line.
        a.fragmentManager.executePendingTransactions()
        (a.fragmentManager.findFragmentByTag("pic") as DialogFragment).dialog.findViewById<View>(R.id.take_pic_gallery).performClick()
        // nanoTime in the name gives each pick its own file and content, and the returned bytes
        // are compared with what was uploaded.
        val photo = File(a.cacheDir, "album_${System.nanoTime()}.jpg").apply { writeBytes("photo ${name}".toByteArray()) }
        // Answers whichever intent was started for result with RESULT_OK and either a file URI or
        // a FileProvider content URI for the same file, so both kinds of URI get tested.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(if (contentLink) FileProvider.getUriForFile(a, "com.velmero.farmer.fileprovider", photo) else Uri.fromFile(photo)))
        return photo.readBytes()
    }

    /**
     * The part of the URL after /files/ is the key in server.files.
     */
    private fun uploaded(url: String?) = server.files[url?.substringAfter("/files/")]

    @Test
    fun profileShownReloadedOnReturnAndLogout() {
        val user = loginAs("13800000301")
        user.nickName = "花农小王"
        val c = start(PersonActivity::class.java)
        val a = c.get()
        waitUntil("profile shown") { a.text(R.id.person_name) == "花农小王" }
        assertEquals("13800000301", a.text(R.id.person_phone))

        user.nickName = "花农老王"
        // The refresh flag makes the resume below load the profile again and pick up the new
        // nickname.
        Constants.person_need_refresh = true
        c.pause().resume()
        waitUntil("reloaded") { a.text(R.id.person_name) == "花农老王" }

        a.findViewById<View>(R.id.person_btn_login_out).performClick()
        // Logging out empties the stored token and opens the login screen.
        assertEquals("", SPUtils.getValue("token"))
        assertEquals(LoginActivity::class.java, nextStarted(a))
    }

    @Test
    fun avatarAndShopImageUploaded() {
        val user = loginAs("13800000302")
        val a = person()
        val avatar = pickPhoto(a, R.id.person_logo_layout)
        waitUntil("avatar saved") { user.avatar != null }
        assertTrue(uploaded(user.avatar)!!.contentEquals(avatar))
        // The avatar saved from the profile screen is named with the shop prefix and the phone
        // number.
        assertTrue(user.avatar!!.contains("/files/shop_13800000302"))
        // The success notice is shown in a dialog, so it is looked for among the shown dialogs.
        waitUntil("told") { ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains("上传成功") } }

        // The shop image is answered through a content link, the avatar above through a file link.
        val shop = pickPhoto(a, R.id.person_upload_shop_img_layout, contentLink = true)
        waitUntil("shop image saved") { user.shopImage != null }
        assertTrue(uploaded(user.shopImage)!!.contentEquals(shop))
    }

    @Test
    fun shopRowsNeedApproval() {
        // With status "1", each of the four shop rows shows the not-certified message and starts
        // nothing, while the wallet row still opens.
        val user = loginAs("13800000303", "1")
        val a = person()
        for (row in listOf(R.id.person_selling_layout, R.id.person_store_layout, R.id.person_logo_layout, R.id.person_upload_shop_img_layout)) {
            a.findViewById<View>(row).performClick()
            assertEquals("店铺未认证", lastMessage())
        }
        assertNull(shadowOf(a).peekNextStartedActivity())
        a.findViewById<View>(R.id.person_wallet_layout).performClick()
        assertEquals(WalletActivity::class.java, nextStarted(a))

        // A new screen is started after approval, so its profile request sees status "2".
        user.approvalStatus = "2"
        val b = person()
        b.findViewById<View>(R.id.person_selling_layout).performClick()
        val sales = shadowOf(b).nextStartedActivity
        assertEquals(CountActivity::class.java.name, sales.component?.className)
        // The sales and store rows both open CountActivity and differ only in the int extra type:
        // 0 and 1.
        assertEquals(0, sales.getIntExtra("type", -1))
        b.findViewById<View>(R.id.person_store_layout).performClick()
        assertEquals(1, shadowOf(b).nextStartedActivity.getIntExtra("type", -1))
    }

    @Test
    fun personalInfoShownPickedAndSaved() {
        val user = loginAs("13800000304")
        user.nickName = "老张"
        user.birthday = "1980-01-02"
        val a = start(PersonInfoActivity::class.java).get()
        waitUntil("info shown") { a.text(R.id.person_info_name) == "老张" }
        assertEquals("13800000304", a.text(R.id.person_info_phone))
        assertEquals("1980-01-02", a.text(R.id.person_info_birthday))

        a.findViewById<EditText>(R.id.person_info_name).setText("小张")
        a.findViewById<View>(R.id.person_info_birthday).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // Searches the dialog's view tree depth-first and keeps the first DatePicker it meets.
        fun find(v: View): DatePicker? = v as? DatePicker ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        val wheels = find(picker.window!!.decorView)!!
        // The picker opens on the current month.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), wheels.month)
        // DatePicker months count from 0, so month 4 shows as 05 in the field.
        wheels.updateDate(1990, 4, 6)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the date callback has filled the field before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals("1990-05-06", a.text(R.id.person_info_birthday))

        a.findViewById<View>(R.id.person_info_btn).performClick()
        waitUntil("saved") { lastMessage() == "修改成功" }
        assertEquals("小张", user.nickName)
        assertEquals("1990-05-06", user.birthday)
        // Saving also sets the person screen's refresh flag, which makes that screen reload on
        // resume as profileShownReloadedOnReturnAndLogout shows.
        assertTrue(Constants.person_need_refresh)
    }

    @Test
    fun personalInfoAvatarUploaded() {
        val user = loginAs("13800000305")
        val a = start(PersonInfoActivity::class.java).get()
        waitUntil("info shown") { a.text(R.id.person_info_phone).isNotEmpty() }
        val photo = pickPhoto(a, R.id.person_info_header)
        waitUntil("avatar saved") { user.avatar != null }
        assertTrue(uploaded(user.avatar)!!.contentEquals(photo))
        // Avatars uploaded from this screen carry the icon_head prefix, not the shop prefix.
        assertTrue(user.avatar!!.contains("/files/icon_head_13800000305"))
        // The upload also sets the person screen's refresh flag.
        waitUntil("person screen flagged") { Constants.person_need_refresh }
    }

    @Test
    fun addressChangedOnServerAndStored() {
        val user = loginAs("13800000306")
        // The address field is filled from SPUtils, not from the server user.
        SPUtils.setValue("address", "花市路1号")
        val a = start(AddressActivity::class.java).get()
        val edit = a.findViewById<EditText>(R.id.address_edit)
        val btn = a.findViewById<TextView>(R.id.address_btn)
        assertEquals("花市路1号", edit.text.toString())
        // The field starts read-only. The first tap unlocks it and relabels the button as confirm.
        assertFalse(edit.isEnabled)
        btn.performClick()
        assertTrue(edit.isEnabled)
        assertEquals("确定", btn.text.toString())
        edit.setText("花市路2号")
        btn.performClick()
        waitUntil("changed") { lastMessage() == "修改地址成功" }
        assertEquals("花市路2号", user.address)
        // A successful change updates both the server user and the stored copy, then locks the
        // field and restores the button label.
        assertEquals("花市路2号", SPUtils.getValue("address"))
        assertFalse(edit.isEnabled)
        assertEquals("修改地址", btn.text.toString())
    }

    @Test
    fun blankAddressRefused() {
        val user = loginAs("13800000307")
        val a = start(AddressActivity::class.java).get()
        val btn = a.findViewById<TextView>(R.id.address_btn)
        btn.performClick()
        a.findViewById<EditText>(R.id.address_edit).setText("  ")
        // Whitespace-only input counts as blank. Nothing is sent, and the button keeps its confirm
        // label.
        btn.performClick()
        assertEquals("请先填写默认地址", lastMessage())
        assertNull(user.address)
        assertEquals("确定", btn.text.toString())
    }
}
