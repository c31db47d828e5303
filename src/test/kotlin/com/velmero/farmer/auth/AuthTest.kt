/*
 * Drives the four-step authentication screens in Robolectric against the test server started by
 * AppTest. Helpers type text, tap views and check visibility. takePhoto imitates the camera by
 * writing bytes to the capture intent's output uri and returning RESULT_OK. next builds each
 * following screen from the intent the previous one started, so data passed between steps travels
 * as it would on a device. One test completes every step and checks what the server stored, one
 * recreates the screen mid-capture, and one walks through each step's validation messages in
 * order.
 */
package com.velmero.farmer.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velmero.farmer.AppTest
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.views.activities.auth.end.EndAuthActivity
import com.velmero.farmer.views.activities.auth.first.FirstAuthActivity
import com.velmero.farmer.views.activities.auth.second.SecondAuthActivity
import com.velmero.farmer.views.activities.auth.three.ThreeAuthActivity
import com.velmero.farmer.views.activities.main.MainActivity
import com.velmero.farmer.views.activities.map.LocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class AuthTest : AppTest() {
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Granted before every test, because takePhoto asserts that tapping a card starts the capture
     * intent directly.
     */
    @Before
    fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /** Taps the card; the camera app writes its photo where it was told to. Returns the photo's bytes. */
    private fun takePhoto(a: Activity, card: Int): ByteArray {
        a.tap(card)
        val capture = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // nanoTime makes each photo's bytes distinct, so the checks on server.files can tell the
        // front, back and licence photos apart.
        val bytes = "photo ${System.nanoTime()}".toByteArray()
        // a content uri of the app's FileProvider, under its "external" root
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // The uri path's /external/ prefix is replaced by the external storage root that AppTest
        // fixes, so /external/a.jpg is written as a.jpg under that root.
        File(Environment.getExternalStorageDirectory(), out.path.removePrefix("/external/")).writeBytes(bytes)
        // The result carries no data, so the app has to read the photo from the output file.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null)
        return bytes
    }

    /** The screen the activity opened next, started with the intent it was given. */
    private fun <T : Activity> next(a: Activity, cls: Class<T>): T {
        // Reading nextStartedActivity also consumes the intent, so each step's screen can be taken
        // only once.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * True once the newest dialog has closed. Some dialog must have been shown first, because
     * getLatestDialog() is null otherwise.
     */
    private fun loaded() = !ShadowDialog.getLatestDialog().isShowing

    @Test
    fun fourStepsCommitTheAuthentication() {
        // The approval status starts at "0", and the commit is detected later when the server sets
        // it to "1".
        val user = loginAs("13800000411", "0")
        val first = start(FirstAuthActivity::class.java).get()
        first.type(R.id.auth_name, "林小禾")
        first.type(R.id.auth_id, "92010219900101123X")
        val front = takePhoto(first, R.id.auth_front_img)
        // auth_front_txt being hidden marks the finished upload. waitUntil keeps idling the main
        // looper so that the background answer gets delivered.
        waitUntil("front uploaded") { !first.shown(R.id.auth_front_txt) }
        val back = takePhoto(first, R.id.auth_back_img)
        waitUntil("back uploaded") { !first.shown(R.id.auth_back_txt) }
        assertEquals("上传完毕", lastMessage())
        first.tap(R.id.auth_btn)

        val second = next(first, SecondAuthActivity::class.java)
        val licence = takePhoto(second, R.id.auth_licence_img)
        waitUntil("licence uploaded") { !second.shown(R.id.auth_licence_txt) }
        second.tap(R.id.auth_second_btn)

        val three = next(second, ThreeAuthActivity::class.java)
        three.type(R.id.auth_company_edit, "青禾花卉有限公司")
        three.type(R.id.auth_bank_name_edit, "青禾银行")
        three.type(R.id.auth_bank_branch_edit, "东湖支行")
        three.type(R.id.auth_bank_account_edit, "6200001111")
        three.tap(R.id.auth_three_btn)

        val end = next(three, EndAuthActivity::class.java)
        waitUntil("categories loaded") { loaded() }
        end.tap(R.id.auth_end_manage_select)
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The picker has one row per server category, and item 1 is later sent as MainCategory
        // "2".
        assertEquals(server.categories.size, picker.listView.adapter.count)
        shadowOf(picker).clickOnItem(1)
        assertEquals("盆栽", end.findViewById<TextView>(R.id.auth_end_manage_select).text.toString())
        end.tap(R.id.auth_end_shop_address_info_edit)
        // The address comes from LocationActivity, started for a result with
        // REQUEST_LOCATION_FLAG, and its result extras are all strings.
        val pick = shadowOf(end).nextStartedActivityForResult
        assertEquals(LocationActivity::class.java.name, pick.intent.component.className)
        assertEquals(Constants.REQUEST_LOCATION_FLAG, pick.requestCode)
        shadowOf(end).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("path", "青禾市东湖区文化路18号")
                .putExtra("city_code", "920102").putExtra("Latitude", "30.2741").putExtra("Longitude", "120.1551"))
        assertEquals("青禾市东湖区文化路18号", end.findViewById<TextView>(R.id.auth_end_shop_address_info_edit).text.toString())
        end.type(R.id.auth_end_shop_name_edit, "小禾花店")
        end.tap(R.id.auth_end_btn)

        waitUntil("committed") { user.approvalStatus == "1" }
        waitUntil("success shown") { lastMessage() == "提交成功，正在审核中，需等待一个工作日" }
        // After the commit, MainActivity is started and all four step screens are finishing.
        assertEquals(MainActivity::class.java, nextStarted(end))
        listOf(first, second, three, end).forEach { assertTrue(it.isFinishing) }
        val sent = user.authentication!!
        assertEquals("林小禾", sent["RealName"])
        assertEquals("92010219900101123X", sent["IdCard"])
        // Each uploaded key must map on the server to exactly the bytes that takePhoto wrote for
        // that card.
        assertTrue(server.files[sent["IDCardFront"]]!!.contentEquals(front))
        assertTrue(server.files[sent["IDCardBack"]]!!.contentEquals(back))
        assertTrue(server.files[sent["Licence"]]!!.contentEquals(licence))
        assertEquals(listOf("青禾花卉有限公司", "青禾银行", "东湖支行", "6200001111"),
                listOf(sent["CompanyName"], sent["BankName"], sent["BankBranch"], sent["BankAccount"]))
        assertEquals(listOf("小禾花店", "2", "青禾市东湖区文化路18号", "920102", "30.2741", "120.1551"),
                listOf(sent["ShopName"], sent["MainCategory"], sent["Address"], sent["AreaCode"], sent["Latitude"], sent["Longitude"]))
    }

    @Test
    fun photoTakenWhileTheScreenIsRecreatedStillUploads() {
        loginAs("13800000413", "0")
        val c = start(FirstAuthActivity::class.java)
        c.get().tap(R.id.auth_front_img)
        // The output uri comes from the first instance, and the result goes to the recreated one,
        // which never started this capture.
        val capture = shadowOf(c.get()).nextStartedActivityForResult.intent
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        File(Environment.getExternalStorageDirectory(), out.path.removePrefix("/external/")).writeBytes("front".toByteArray())
        val again = c.recreate().get()
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null)
        // The test passes only if the recreated screen still finds the photo and uploads it.
        waitUntil("front uploaded") { !again.shown(R.id.auth_front_txt) }
    }

    @Test
    fun eachStepRefusesWhatIsMissing() {
        loginAs("13800000412", "0")
        val first = start(FirstAuthActivity::class.java).get()
        // Each refusal taps the button, expects exactly this message in the newest dialog, and
        // expects no screen to have been started.
        fun refusal(a: Activity, button: Int, text: String) {
            a.tap(button)
            assertEquals(text, lastMessage())
            assertNull(shadowOf(a).nextStartedActivity?.component)
        }
        refusal(first, R.id.auth_btn, Constants.Err.REAL_NAME_INVALIDE)
        first.type(R.id.auth_name, "林小禾")
        refusal(first, R.id.auth_btn, Constants.Err.ID_CARD_EMPTY)
        // A 10-character ID fails the validity check; the 18-character one below passes it, and
        // the missing front photo is reported next.
        first.type(R.id.auth_id, "9201021990")
        refusal(first, R.id.auth_btn, Constants.Err.ID_CARD_INVALIDE)
        first.type(R.id.auth_id, "920102199001011234")
        refusal(first, R.id.auth_btn, "请上传身份证正面照片")
        takePhoto(first, R.id.auth_front_img)
        waitUntil("front uploaded") { !first.shown(R.id.auth_front_txt) }
        refusal(first, R.id.auth_btn, "请上传身份证反面照片")

        // An empty AuthInfo under "info" lets the later steps open directly, without going through
        // the earlier ones.
        val info = Bundle().apply { putSerializable("info", AuthInfo()) }
        refusal(start(SecondAuthActivity::class.java, info).get(), R.id.auth_second_btn, "请上传营业执照照片")

        val three = start(ThreeAuthActivity::class.java, info).get()
        refusal(three, R.id.auth_three_btn, "请输入公司名称")
        three.type(R.id.auth_company_edit, "青禾花卉有限公司")
        three.type(R.id.auth_bank_name_edit, "青禾银行")
        three.type(R.id.auth_bank_branch_edit, "东湖支行")
        // With three of the four fields typed, only the bank account is reported missing.
        refusal(three, R.id.auth_three_btn, "请输入银行账户")

        val end = start(EndAuthActivity::class.java, info).get()
        waitUntil("categories loaded") { loaded() }
        refusal(end, R.id.auth_end_btn, "请输入店铺名称")
        end.type(R.id.auth_end_shop_name_edit, "小禾花店")
        refusal(end, R.id.auth_end_btn, "请选择主营类目")
        end.tap(R.id.auth_end_manage_select)
        // Choosing a category moves the refusal on to the missing shop address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        refusal(end, R.id.auth_end_btn, "请选择门店地址")
    }
}
