/*
 * Checks the map location picker. A GPS fix places the marker, and confirming returns the place
 * found at the marker as an activity result. Dragging the map moves the marker to a spot with no
 * known place, and confirming there is refused while the screen stays open. Fine location
 * permission is granted before each test; locatedAt() enables GPS on the shadowed LocationManager,
 * simulates a fix and waits until myMark sits at that latitude.
 */
package com.velmero.farmer.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.velmero.farmer.AppTest
import com.velmero.farmer.R
import com.velmero.farmer.views.activities.map.LocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LocationTest : AppTest() {
    @Before
    fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Opens the screen and lets the phone report a fix at lat, lng. */
    private fun locatedAt(lat: Double, lng: Double): LocationActivity {
        val a = start(LocationActivity::class.java).get()
        val manager = a.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        })
        // Only the latitude is compared; the longitude is checked through the confirm result.
        waitUntil("marker on the fix") { a.myMark?.position?.latitude == lat }
        return a
    }

    private fun confirm(a: Activity) = a.findViewById<View>(R.id.right_txt).performClick()

    @Test
    fun confirmReturnsTheNearestPlaceOfTheFix() {
        val a = locatedAt(30.2745, 120.1555)
        confirm(a)
        waitUntil("result") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        // The result carries the address as "path", the place's city code and the coordinates as
        // strings.
        assertEquals("青禾省青禾市东湖区文化路18号", result.getStringExtra("path"))
        assertEquals("920102", result.getStringExtra("city_code"))
        assertEquals("30.2745", result.getStringExtra("Latitude"))
        assertEquals("120.1555", result.getStringExtra("Longitude"))
    }

    @Test
    fun markerFollowsTheDraggedMapAndNoPlaceThereFails() {
        val a = locatedAt(30.2745, 120.1555)
        val map = a.findViewById<View>(R.id.map)
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // Six moves of 60 px drag the finger 360 px down, ending at y 460 where the finger lifts.
        for (i in 1..6) map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, 100f, 100f + i * 60, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100f, 460f, 0))
        // After the drag the marker is more than 0.002 degrees north of the fix.
        assertTrue(a.myMark!!.position.latitude > 30.2765)
        confirm(a)
        // No place is known at the dragged position, so the screen shows a failure message and
        // does not finish.
        waitUntil("refusal") { lastMessage() == "获取地理位置信息失败" }
        assertFalse(a.isFinishing)
    }
}
