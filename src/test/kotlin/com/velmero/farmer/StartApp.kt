package com.velmero.farmer

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.velmero.farmer.views.activities.splash.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The start command (README): runs the app from its launcher screen against the server stand-in
 * and prints what each screen it reaches shows.
 */
class StartApp : AppTest() {
    /** The visible texts, with an empty field's hint in brackets. */
    private fun shown(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else
        ((view as? EditText)?.takeIf { it.text.isEmpty() }?.hint?.let { listOf("[$it]") } ?: (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()) +
                ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Grants every permission the manifest requests, so no permission prompt stops the run;
        // throws if the manifest requests none.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        var activity: Activity = start(SplashActivity::class.java).get()
        // Follows at most three screens.
        for (screen in 1..3) {
            println("== ${activity.javaClass.simpleName}: " + shown(activity.window.decorView).joinToString(" | "))
            // the app's clock runs 100 ms a step while the server answers in real time
            for (step in 1..100) {
                // Stops waiting as soon as a screen is started; 100 steps give the app 10 s of
                // clock.
                if (shadowOf(activity).peekNextStartedActivity() != null) break
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
            }
            // No new screen within the wait ends the run.
            val next = shadowOf(activity).nextStartedActivity ?: return
            // The next screen gets the very intent it was started with, extras included.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }
}
