package com.velmero.farmer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.utils.SPUtils
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.ShopServer

/**
 * Runs the app's screens in Robolectric against the shop server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Started on first use and kept for the whole run; what start() returns goes into the
         * shop.server property.
         */
        val server: ShopServer by lazy {
            ShopServer().also { System.setProperty("shop.server", it.start()) }
        }
    }

    @Before
    fun resetApp() {
        // Forces the lazy server to start before any screen is opened.
        server.address()
        // Preferences, open screens and refresh flags are cleared so no test sees another's state.
        SPUtils.clear()
        AppManager.finishAllActivity()
        Constants.count_need_refresh = false
        Constants.person_need_refresh = false
        // FileProvider keeps the first external root it sees for the whole run: one root for all tests
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Files.createDirectories(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "external-" + ProcessHandle.current().pid())))
        // public folders (Downloads, DCIM) lie under external storage, as on a phone
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath())
        // the application set its video folder before that root was fixed
        com.velmero.farmer.application.MyApplication.instance?.initSmallVideo()
    }

    /** Logs a user in on the server and stores the token as the login screen does. */
    fun loginAs(phone: String, approval: String = "2"): ShopServer.User {
        val user = server.user(phone)
        user.approvalStatus = approval
        // The server finds the user by this token.
        val token = "token-$phone"
        server.tokens[token] = user
        SPUtils.setValue("token", token)
        SPUtils.setValue("phone", phone)
        SPUtils.setValue("user_id", user.id.toString())
        SPUtils.setValue("auth_state", approval)
        return user
    }

    fun <T : Activity> start(cls: Class<T>, extras: android.os.Bundle? = null): ActivityController<T> {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)
        extras?.let { intent.putExtras(it) }
        // setup() takes the screen through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling the main looper runs results posted back from background requests; the sleep
            // gives those requests time to answer.
            ShadowLooper.idleMainLooper()
            if (condition()) return
            // Checked after the condition, so a success found at the deadline still passes.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** The next screen the activity started, as its class. */
    fun nextStarted(activity: Activity): Class<*>? =
            shadowOf(activity).nextStartedActivity?.component?.className?.let { Class.forName(it) }

    /** The text of the newest dialog that shows one (MessageDialog is what showToast shows). */
    fun lastMessage(): String? = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it).joinToString(" ") }

    /** The visible texts of a view tree, in order. */
    fun texts(view: View): List<String> {
        // Invisible and gone views are skipped together with their children.
        if (view.visibility != View.VISIBLE) return emptyList()
        // Blank texts are left out.
        val own = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
        return own + children
    }
}
