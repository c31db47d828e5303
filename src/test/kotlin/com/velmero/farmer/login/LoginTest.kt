/*
 * Covers the login screen. Asking for a code starts a 60-second countdown on the send button.
 * Logging in with that code and the agreement ticked saves the session in SPUtils and opens the
 * main screen or the approval screen, depending on the user's approvalStatus. Before each test,
 * every permission the app requests is granted and running countdowns are cleared, so a timer from
 * one test cannot reach the next. tap() zeroes MyUtils.lastClickTime so the fast-click guard
 * passes, and askCode() types the phone, sends the code, waits for the agreement row and reads the
 * code from the server inbox.
 */
package com.velmero.farmer.login

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.velmero.farmer.AppTest
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.storage.CountTimeUtils
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.utils.SPUtils
import com.velmero.farmer.views.activities.WebActivity
import com.velmero.farmer.views.activities.auth.first.FirstAuthActivity
import com.velmero.farmer.views.activities.login.LoginActivity
import com.velmero.farmer.views.activities.main.MainActivity
import java.util.Base64
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class LoginTest : AppTest() {
    @Before
    fun grantAsked() = RuntimeEnvironment.getApplication().let {
        // Grants every permission the app's package declares, so no permission prompt interrupts
        // the screen.
        shadowOf(it).grantPermissions(*it.packageManager.getPackageInfo(it.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    @Before
    fun noCountdown() = CountTimeUtils.removeAll()

    private fun login(goToMain: Boolean = true) =
            start(LoginActivity::class.java, Bundle().apply { putBoolean("is_goto_main", goToMain) }).get()

    /** A tap a second after the last one (the screen ignores faster taps). */
    private fun LoginActivity.tap(id: Int) {
        MyUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        findViewById<View>(id).performClick()
    }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Phone typed, code asked and the agreement row shown; returns the code the server sent. */
    private fun LoginActivity.askCode(phone: String): String {
        type(R.id.login_phone_edit, phone)
        tap(R.id.login_btn_send_code)
        waitUntil("code sent") { findViewById<View>(R.id.login_agreement_layout).visibility == View.VISIBLE }
        return server.inbox.last().code
    }

    @Test
    fun codeCountdownAndLoginOpenMain() {
        val phone = "13800000101"
        server.user(phone).approvalStatus = "2"
        // A phone saved by an earlier login is filled into the phone field when the screen opens.
        SPUtils.setValue("phone", phone)
        val a = login()
        assertEquals(phone, a.findViewById<EditText>(R.id.login_phone_edit).text.toString())
        val send = a.findViewById<TextView>(R.id.login_btn_send_code)
        a.tap(R.id.login_btn_send_code)
        waitUntil("countdown") { send.text.endsWith("s") }
        // Button text looks like 59s; dropLast removes the s, and the range 59..60 allows for one
        // tick between the send and this read.
        val left = send.text.toString().dropLast(1).toInt()
        assertTrue(left in 59..60)
        val sent = server.inbox.last()
        assertEquals("1", sent.type)
        // The secret sent with the code request must decode from Base64 to 128 bytes.
        assertEquals("RSA-1024 block", 128, Base64.getDecoder().decode(sent.secret).size)
        assertFalse(send.isClickable)
        // Each second of clock lowers the number by one; after another 60 s the countdown is over,
        // and the label and clickability are back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("${left - 1}s", send.text.toString())
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertEquals("获取验证码", send.text.toString())
        assertTrue(send.isClickable)

        a.tap(R.id.login_check_btn_layout)
        a.type(R.id.login_code_edit, sent.code)
        a.tap(R.id.login_btn)
        waitUntil("main opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java, nextStarted(a))
        // The saved token maps, on the server, to the user who logged in.
        assertEquals(phone, server.tokens[SPUtils.getValue("token")]?.phone)
        assertEquals(phone, SPUtils.getValue("phone"))
        assertEquals(server.user(phone).id.toString(), SPUtils.getValue("user_id"))
        assertEquals("2", SPUtils.getValue("auth_state"))
        // count_need_refresh is the flag the count list reloads on when it resumes.
        assertTrue(Constants.count_need_refresh && Constants.person_need_refresh)
        assertTrue(a.isFinishing)
    }

    @Test
    fun loginRefusesMissingInputUnagreedNewUserAndWrongCode() {
        val a = login()
        a.tap(R.id.login_btn_send_code)
        // An empty phone is refused both for sending a code and for logging in; with a phone but
        // no code, the code is what gets refused.
        assertEquals(Constants.Err.PHONE_NULL, lastMessage())
        a.tap(R.id.login_btn)
        assertEquals(Constants.Err.PHONE_NULL, lastMessage())
        a.type(R.id.login_phone_edit, "13800000102")
        a.tap(R.id.login_btn)
        assertEquals(Constants.Err.VERIFY_CODE_NULL, lastMessage())

        // This tap comes before any code is asked, and once the agreement row appears the box
        // still shows the unticked drawable.
        a.tap(R.id.login_check_btn_layout)
        val code = a.askCode("13800000102")
        assertEquals(R.drawable.cart_uncheck, shadowOf(a.findViewById<ImageView>(R.id.login_check_btn).drawable).createdFromResId)
        a.type(R.id.login_code_edit, code)
        a.tap(R.id.login_btn)
        assertEquals("请先阅读并同意《用户注册协议》", lastMessage())

        // Ticks the agreement so that only the wrong code can be the cause of the refusal.
        a.tap(R.id.login_check_btn_layout)
        a.type(R.id.login_code_edit, "000000")
        a.tap(R.id.login_btn)
        waitUntil("wrong code refused") { lastMessage() == "验证码错误" }
        assertEquals("", SPUtils.getValue("token"))
        // A refused login saves no token and starts no screen.
        assertEquals(null, shadowOf(a).peekNextStartedActivity())
    }

    @Test
    fun userNotApprovedIsSentToAuth() {
        val a = login()
        // A phone the server has not approved gets FirstAuthActivity instead of the main screen.
        val code = a.askCode("13800000103")
        a.tap(R.id.login_check_btn_layout)
        a.type(R.id.login_code_edit, code)
        a.tap(R.id.login_btn)
        waitUntil("auth opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(FirstAuthActivity::class.java, nextStarted(a))
        assertEquals("0", SPUtils.getValue("auth_state"))
    }

    @Test
    fun agreementLinkOpensAgreementPage() {
        val a = login()
        a.askCode("13800000104")
        a.tap(R.id.login_agreement)
        assertEquals(WebActivity::class.java, nextStarted(a))
        // A WebActivity started without extras loads the agreement page.
        val web = start(WebActivity::class.java).get().findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/plain/production"))
    }

    @Test
    fun backTwiceClosesAllScreens() {
        val a = login()
        // The first back press only shows the exit hint and the second one finishes the screen.
        a.onBackPressed()
        assertEquals(a.getString(R.string.exit), lastMessage())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
