/*
 * Robolectric tests of the home screen. Each case logs a user into the stub server, starts
 * MainActivity and clicks its entry rows, then checks which activity the shadow recorded as
 * started, which message appeared and what SPUtils stored under auth_state. The approval status
 * sits on the server-side user object that loginAs returns, so a test can change it between taps
 * and the next user-info request sees the new value. Before each test every permission the package
 * declares is granted, and after each test any scheduler swap is undone.
 */
package com.velmero.farmer.main

import android.content.pm.PackageManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.velmero.farmer.AppTest
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.utils.SPUtils
import com.velmero.farmer.views.activities.auth.first.FirstAuthActivity
import com.velmero.farmer.views.activities.goods.UpdateGoodsActivity
import com.velmero.farmer.views.activities.logistics.LogisticsActivity
import com.velmero.farmer.views.activities.main.MainActivity
import com.velmero.farmer.views.activities.order.OrderActivity
import com.velmero.farmer.views.activities.person.PersonActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainTest : AppTest() {
    @Before
    fun grantAsked() = RuntimeEnvironment.getApplication().let {
        // The !! makes setup fail at once if the package declares no permissions. Spreading the
        // array grants all of them before the test body starts any activity.
        shadowOf(it).grantPermissions(*it.packageManager.getPackageInfo(it.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    /**
     * Resets RxJavaPlugins after every test, so the trampoline IO scheduler installed by
     * entriesAskAuthStateWhenNotApproved doesn't carry into later tests.
     */
    @After
    fun realSchedulers() = RxJavaPlugins.reset()

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun bannerShownPushRegisteredAndApprovedUserOpensGoods() {
        loginAs("13800000201")
        val a = start(MainActivity::class.java).get()
        // The Banner's first child is taken as its ViewPager, whose adapter count is compared
        // below with the number of banners the stub server serves.
        val pager = a.findViewById<Banner>(R.id.home_banner).getChildAt(0) as ViewPager
        // Waiting for a drawable on the first page shows that an image really loaded, not only
        // that pages exist.
        waitUntil("banner image shown") { (pager.getChildAt(0) as? ImageView)?.drawable != null }
        assertEquals(server.account.banners.size, pager.adapter?.count)
        assertEquals("13800000201", JPushInterface.getAlias())
        a.tap(R.id.mian_goods_layout)
        assertEquals(UpdateGoodsActivity::class.java, nextStarted(a))
        a.tap(R.id.title_back_layout)
        assertEquals(PersonActivity::class.java, nextStarted(a))
    }

    @Test
    fun entriesAskAuthStateWhenNotApproved() {
        // each tap's user info is asked and answered in turn, so no answer overtakes a later tap
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val user = loginAs("13800000202", "1")
        val a = start(MainActivity::class.java).get()
        a.tap(R.id.mian_goods_layout)
        // With status "1" the goods row only shows the under-review message and starts nothing.
        waitUntil("under review") { lastMessage() == "审核中，请稍后再试" }
        assertNull(shadowOf(a).nextStartedActivity)
        // The logistics row opens even though the user is not approved.
        a.tap(R.id.mian_logistics_layout)
        assertEquals(LogisticsActivity::class.java, nextStarted(a))

        // With status "0" the help row shows the not-authenticated message and also opens
        // FirstAuthActivity.
        user.approvalStatus = "0"
        a.tap(R.id.mian_help_layout)
        waitUntil("not authenticated") { lastMessage() == "未审核，请先去认证" }
        assertEquals(FirstAuthActivity::class.java, nextStarted(a))

        user.approvalStatus = "2"
        a.tap(R.id.mian_order_layout)
        waitUntil("orders opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(OrderActivity::class.java, nextStarted(a))
        // The status from the last user-info answer is stored under auth_state.
        assertEquals("2", SPUtils.getValue("auth_state"))
    }

    @Test
    fun resumeAsksUserInfoOnlyWhenFlaggedOrNotApproved() {
        val user = loginAs("13800000203", "2")
        // The server status now differs from the one given to loginAs, so any user-info request
        // made on resume would show up as auth_state turning "1".
        user.approvalStatus = "1"
        val c = start(MainActivity::class.java)
        // Waiting until the latest dialog is hidden marks the first load as finished before the
        // activity is paused.
        waitUntil("banner loaded") { ShadowDialog.getLatestDialog()?.isShowing == false }
        c.pause().resume()
        assertFalse("approved: nothing asked", ShadowDialog.getLatestDialog()!!.isShowing)

        Constants.count_need_refresh = true
        c.pause().resume()
        // Resume clears the refresh flag as it asks for user info again.
        assertFalse(Constants.count_need_refresh)
        waitUntil("state asked again") { SPUtils.getValue("auth_state") == "1" }
        c.get().tap(R.id.mian_goods_layout)
        waitUntil("under review") { lastMessage() == "审核中，请稍后再试" }

        user.approvalStatus = "2"
        c.pause().resume()
        waitUntil("asked while not approved") { SPUtils.getValue("auth_state") == "2" }
        // Reaching "2" later doesn't replay the earlier refused tap.
        assertNull("the earlier tap opens nothing", shadowOf(c.get()).nextStartedActivity)
    }
}
