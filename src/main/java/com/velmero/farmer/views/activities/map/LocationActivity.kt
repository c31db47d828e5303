/*
 * Lets the user pick a shop position on an AMap map and returns it to the calling screen. initAmap
 * wires the map so that location changes and finished camera moves both call initMyMark, which
 * keeps a single marker in myMark; only the location path also zooms and centres the camera.
 * Pressing the right title button reverse-geocodes myMark's position through mGeocodeSearch, and
 * onRegeocodeSearched puts the address, coordinates and adCode into a result Intent and finishes.
 * Each activity lifecycle callback is forwarded to the map view.
 */
package com.velmero.farmer.views.activities.map

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiSearch
import com.velmero.farmer.R
import com.velmero.farmer.views.base.BackBaseActivity
import com.velmero.farmer.views.base.BasePresenter
import com.velmero.farmer.views.base.MvpView
import kotlinx.android.synthetic.main.activity_select_loaction_layout.*

class LocationActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>(), GeocodeSearch.OnGeocodeSearchListener {

    // No presenter is supplied; this screen calls AMap directly.
    override fun getChildPresent(): Nothing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AMap's MapView needs its own onCreate with the saved state before it can draw.
        map?.onCreate(savedInstanceState)
    }


    var aMap: AMap? = null
    // Holds the one marker on the map; initMyMark replaces it, and onRightClick reads its position
    // as the chosen point.
    var myMark: Marker? = null
    var mGeocodeSearch: GeocodeSearch? = null
    private var myLocationStyle: MyLocationStyle? = null
    /**
     * POI搜索
     */
    private var poiSearch: PoiSearch? = null
    private var query: PoiSearch.Query? = null
    private var mCurrentLat = 0.0
    private var mCurrentLng = 0.0

    override fun initView() {
        super.initView()
        setTitleAndColor("店铺位置")
        initAmap()
        setRightText("确定")
    }

    // Does nothing until a marker exists. Otherwise it starts an asynchronous reverse geocode
    // within 200 metres in AMap coordinates, and the answer arrives in onRegeocodeSearched.
    override fun onRightClick() {
        var marker = myMark
        if (marker != null){
        val queryLocationPoint = LatLonPoint(marker.position.latitude, marker.position.longitude)
        val query = RegeocodeQuery(queryLocationPoint, 200f, GeocodeSearch.AMAP)
            mGeocodeSearch?.getFromLocationAsyn(query)
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_select_loaction_layout

    /**
     * 设置一些amap地图属性
     */
    private fun initAmap() {
        // Reuses the map object if one is already held.
        if (aMap == null) {
            aMap = map.getMap()
        }
        aMap?.setOnMapLoadedListener(object:AMap.OnMapLoadedListener{
            override fun onMapLoaded() {
                aMap?.setMyLocationEnabled(true)
                // Zooms to one level below the map's maximum, so a maximum of 20 gives zoom 19.
                aMap?.animateCamera(CameraUpdateFactory.zoomTo(aMap!!.maxZoomLevel - 1))
            }
        })
        myLocationStyle = MyLocationStyle()
        myLocationStyle?.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        myLocationStyle?.interval(2000)//设置定位间隔
        myLocationStyle?.radiusFillColor(0x70F3FF)
        myLocationStyle?.strokeColor(0xE3F9FD)
        aMap?.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
        aMap?.getUiSettings()?.isMyLocationButtonEnabled = false
        aMap?.setMyLocationEnabled(true)
        aMap?.setMaxZoomLevel(aMap!!.getMaxZoomLevel())
        //设置定位的监听事件
        aMap?.setOnMyLocationChangeListener { location ->
            initMyMark(LatLng(location.latitude, location.longitude), true)
        }
        // When a pan or zoom ends, the marker moves to the camera centre. It passes false so the
        // camera is not moved again; a camera move from the location path ends here without
        // looping.
        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                cameraPosition?.let {
                    if (it.target != null) {
                        initMyMark(it.target, false)
                    }
                }
            }
        })
        // The searcher uses this activity as context and listener and must exist before
        // onRightClick can geocode.
        mGeocodeSearch = GeocodeSearch(this)
        mGeocodeSearch?.setOnGeocodeSearchListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        map?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        map?.onSaveInstanceState(outState)
    }

    /**
     * 在指定位置重新放置标记
     * @param latLng
     * *
     * @param isFirst 为true时把视角移动到该位置
     */
    private fun initMyMark(latLng: LatLng, isFirst: Boolean) {
        // Removing the old marker first keeps at most one marker on the map.
        if (myMark != null) {
            myMark?.remove()
        }
        myMark = initMark("", latLng.latitude, latLng.longitude, R.drawable.my_location)
        if (isFirst) {
            // Zooms to 17 and then centres on the point as two separate moves.
            aMap?.moveCamera(CameraUpdateFactory.zoomTo(17f))
            aMap?.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        }
    }

    /**
     * @param title    小标题
     * @param lat  纬度
     * @param lon 经度
     * @return
     */
    private fun initMark(title: String?, lat: Double, lon: Double, img: Int): Marker? {
        // Uses img as the icon. Returns null while aMap is unset.
        val markerOptions = MarkerOptions() //构建一个MarkerOption类用于商家地址
        markerOptions.icon(BitmapDescriptorFactory.fromResource(img))
        markerOptions.position(LatLng(lat, lon))
        val marker = aMap?.addMarker(markerOptions)
        if (marker != null) {
            marker.isFlat = false
        }
        return marker
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
         // 1000 is AMap's success code.
         if (rCode == 1000) {
            /*直接回传参数到上一个页面*/
            val intent = Intent()
            // The address and adCode come from the geocoder. Latitude and longitude are strings
            // taken from the query point, which is the marker's position. Any of them is null if
            // the result is null.
            intent.putExtra("path", result?.regeocodeAddress?.formatAddress)
            intent.putExtra("Latitude", result?.regeocodeQuery?.point?.latitude?.toString())
            intent.putExtra("Longitude", result?.regeocodeQuery?.point?.longitude?.toString())
            intent.putExtra("city_code", result?.regeocodeAddress?.adCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // Any other code shows a message and leaves the screen open, so the user can press the
            // button again.
            showToast("获取地理位置信息失败")
        }

    }

    // Forward geocoding is not used here.
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}

}
