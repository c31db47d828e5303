/*
 * Robolectric tests of start-up: the device-id helper, the splash screen's route to login or home,
 * and the update offer driven by the stub server's version map. Tests set versionNo and
 * isForceUpdate before starting SplashActivity. They then read the dialog of the
 * CustomDialogFragment tagged update or download, and advance the main looper by fake time to see
 * when the splash moves on. The SPUtils values last_version, next_update and need_update carry the
 * offer's state between starts, and the active network type also decides whether a postponed
 * version is offered again.
 */
package com.velmero.farmer.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmero.farmer.AppTest
import com.velmero.farmer.extension.getDevicesIMEI
import com.velmero.farmer.utils.SPUtils
import com.velmero.farmer.views.activities.login.LoginActivity
import com.velmero.farmer.views.activities.main.MainActivity
import com.velmero.farmer.views.activities.splash.SplashActivity
import com.velmero.farmer.views.widgets.CustomDialogFragment
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

class StartTest : AppTest() {
    @Before
    fun grantAsked() = RuntimeEnvironment.getApplication().let {
        // Grants every permission the package declares before the test body starts any activity.
        shadowOf(it).grantPermissions(*it.packageManager.getPackageInfo(it.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    @After
    fun offerNoUpdate() {
        // Puts the version map back to 1, with no forced update and no content, because tests
        // change it.
        server.account.version["versionNo"] = "1"
        server.account.version["isForceUpdate"] = "0"
        server.account.version.remove("versionContent")
    }

    private fun splash(version: String, forced: String = "0"): SplashActivity {
        // The version and forced flag are set before the start, so the splash's version request
        // sees them.
        server.account.version["versionNo"] = version
        server.account.version["isForceUpdate"] = forced
        return start(SplashActivity::class.java).get()
    }

    /**
     * Returns null unless the fragment exists and its dialog is showing, so tests can wait for it
     * to appear.
     */
    private fun updateDialog(a: SplashActivity, tag: String = "update") =
            (a.supportFragmentManager.findFragmentByTag(tag) as CustomDialogFragment?)?.dialog?.takeIf { it.isShowing }?.window?.decorView

    /**
     * Searches the tree depth-first for a TextView whose text equals the label, and returns the
     * first match.
     */
    private fun button(root: View, text: String): View? =
            if (root is TextView && root.text.toString() == text) root
            else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { button(g.getChildAt(it), text) }.firstOrNull() }

    private fun network(type: Int) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Makes a connected network of the given type the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    private fun waitNext(a: Activity): Intent {
        // Waits until some activity was started, then takes its intent.
        waitUntil("next screen") { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun deviceIdIsTheAndroidIdWhereWifiGivesNoRealAddress() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // The id equals ANDROID_ID with the default wifi info, and still does when the connection
        // info is null.
        assertEquals("a1b2c3d4", app.getDevicesIMEI())
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(null)
        assertEquals("a1b2c3d4", app.getDevicesIMEI())
    }

    @Test
    fun splashOpensLoginWithoutTokenAndMainWithToken() {
        val a = splash("1")
        // Waits until need_update has been written false, which this test takes to mean the
        // version check ended.
        waitUntil("version checked") { SPUtils.getBoolean("need_update", true) == false }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Nothing starts after 1 s, but login opens after 2 more, so the splash delay falls
        // between 1 and 3 s of looper time.
        assertNull("splash waits 2 s", shadowOf(a).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Login is asked to go on to home through is_goto_main.
        assertTrue(login.getBooleanExtra("is_goto_main", false))
        assertTrue(a.isFinishing)

        loginAs("13800000001")
        val b = splash("1")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // With a token, the same delay leads to MainActivity instead.
        assertEquals(MainActivity::class.java, nextStarted(b))
        assertTrue(b.isFinishing)
    }

    @Test
    fun newerVersionHoldsSplashUntilLater() {
        val a = splash("2")
        waitUntil("update offered") { updateDialog(a) != null }
        val root = updateDialog(a)!!
        assertTrue(texts(root).containsAll(listOf("发现新版本 V2", "立即", "稍后", "忽略此版本")))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // While the offer is showing, the splash starts nothing even after 3 s.
        assertNull("dialog holds the splash", shadowOf(a).peekNextStartedActivity())
        button(root, "稍后")!!.performClick()
        // Later stores 2 as last_version, sets need_update, and lets the splash go on to login.
        assertEquals(2, SPUtils.getIntValue("last_version"))
        assertEquals(true, SPUtils.getBoolean("need_update", false))
        assertEquals(LoginActivity::class.java, nextStarted(a))
    }

    @Test
    fun offeredVersionSkippedWhenIgnoredOrOffWifi() {
        network(ConnectivityManager.TYPE_WIFI)
        // With last_version 2 and next_update true on wifi, version 2 is skipped and login opens
        // with no dialog.
        SPUtils.setValue("last_version", 2)
        SPUtils.setValue("next_update", true)
        val ignored = splash("2")
        assertEquals(LoginActivity::class.java.name, waitNext(ignored).component?.className)
        assertNull(updateDialog(ignored))

        SPUtils.setValue("next_update", false)
        // With next_update false, mobile data still skips the offer.
        network(ConnectivityManager.TYPE_MOBILE)
        val offWifi = splash("2")
        assertEquals(LoginActivity::class.java.name, waitNext(offWifi).component?.className)
        assertNull(updateDialog(offWifi))

        // Back on wifi, the same version is offered again.
        network(ConnectivityManager.TYPE_WIFI)
        val onWifi = splash("2")
        waitUntil("offered again on wifi") { updateDialog(onWifi) != null }
    }

    @Test
    fun forcedUpdateCannotBePutOff() {
        // The settings that skip version 2 in the previous test don't hold back a forced update.
        SPUtils.setValue("last_version", 2)
        SPUtils.setValue("next_update", true)
        val a = splash("2", "1")
        waitUntil("forced update offered") { updateDialog(a) != null }
        val shown = texts(updateDialog(a)!!)
        assertTrue(shown.containsAll(listOf("立即", "取消")))
        assertFalse(shown.contains("稍后") || shown.contains("忽略此版本"))
        // A forced offer has no later or ignore button, and its fragment isn't cancelable.
        assertFalse((a.supportFragmentManager.findFragmentByTag("update") as CustomDialogFragment).isCancelable)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(a).peekNextStartedActivity())
    }

    @Test
    fun updateNowDownloadsApkAndOpensInstaller() {
        val a = splash("2")
        waitUntil("update offered") { updateDialog(a) != null }
        // Update now brings up a second dialog tagged download that shows progress.
        button(updateDialog(a)!!, "立即")!!.performClick()
        waitUntil("progress shown") { updateDialog(a, "download") != null }
        assertTrue(texts(updateDialog(a, "download")!!).contains("正在下载中"))
        // The install intent opens the APK through the app's FileProvider authority.
        val install = waitNext(a)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.velmero.farmer.fileprovider", install.data?.authority)
        // The file name carries version 2, and its bytes must match the server's APK.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FlowerFarmer_2.apk")
        assertTrue(apk.readBytes().contentEquals(server.account.apk))
    }

    @Test
    fun homeOffersNewerVersionFromUpdateJson() {
        loginAs("13800000002")
        // Home offers version 3 as well, showing it and its content in an AlertDialog rather than
        // the splash's dialog fragment.
        server.account.version["versionNo"] = "3"
        server.account.version["versionContent"] = "修复若干问题"
        start(MainActivity::class.java)
        waitUntil("update offered on home") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(dialog.title.toString().endsWith("发现新版本 3"))
        assertEquals("修复若干问题", dialog.message.toString())
    }
}
