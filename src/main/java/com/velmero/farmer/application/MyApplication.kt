/*
 * Sets up process-wide services when the app process starts, and holds app-wide state in its
 * companion object. onCreate publishes the instance, starts push, configures the update checker,
 * builds the shared HTTP client, registers the default pull-to-refresh header and footer, and sets
 * the video recorder's cache path. The request map and client are filled during onCreate, so code
 * that reads them must run after it. The instance must be assigned before push init, which is
 * handed that field rather than this.
 */
package com.velmero.farmer.application

import android.app.Application
import android.content.Context
import android.os.Environment
import android.support.multidex.MultiDex
import cn.jpush.android.api.JPushInterface
import com.cretin.www.cretinautoupdatelibrary.utils.CretinAutoUpdateUtils
import com.velmero.farmer.R
import com.velmero.farmer.data.model.event.UpdateModel
import com.velmero.farmer.extension.getDevicesIMEI
import com.mabeijianxi.smallvideorecord2.DeviceUtils
import com.mabeijianxi.smallvideorecord2.JianXiCamera
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import okhttp3.OkHttpClient
import java.util.HashMap
import java.util.concurrent.TimeUnit

open class MyApplication : Application() {
    companion object {
        /**
         * Null until onCreate runs; the private setter means only this class assigns it.
         */
        var instance: MyApplication? = null
            private set
        /**
         * Null until initNetwork builds it, so any read before onCreate finishes sees null.
         */
        var globalOkHttpClient: OkHttpClient? = null
        /**
         * initNetwork fills the "imei" key with the value from getDevicesIMEI: a Wi-Fi MAC address
         * without colons, or the Android id.
         */
        var requestSuffix = HashMap<String, String>()
        var needRelanch = false
    }

    fun setupLateData() {}
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing in attachBaseContext lets classes in secondary dex files load before onCreate
        // or anything after it touches them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        JPushInterface.setDebugMode(true)
        JPushInterface.init(instance)
        initAutoUpdate()
        initNetwork()
        initReserved()
        initRefreshHeaderAndFooter()
        initSmallVideo()
    }

    fun initSmallVideo() {
        val dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM)

        // On ZTE devices with no DCIM folder, the path is rewritten from /sdcard/ to /sdcard-ext/.
        // A path without /sdcard/ stays as it is.
        if (DeviceUtils.isZte()) {
            if (dir.exists()) {
                JianXiCamera.setVideoCachePath(dir.toString() + "/mabeijianxi/")
            } else {
                JianXiCamera.setVideoCachePath(dir.path.replace("/sdcard/",
                        "/sdcard-ext/") + "/mabeijianxi/")
            }
        } else {
            JianXiCamera.setVideoCachePath(dir.toString() + "/mabeijianxi/")
        }
        // Runs after the cache path is set, so the recorder starts with that path in place.
        JianXiCamera.initialize(false, null)
    }

    private fun initNetwork() {
        requestSuffix["imei"] = getDevicesIMEI()
        // Every request made through this shared client passes the ServerSetting interceptor.
        // Writes time out after 15 seconds and reads after 30.
        globalOkHttpClient = OkHttpClient.Builder()
                .addInterceptor(ServerSetting)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    private fun initReserved() {}

    private fun initAutoUpdate() {
        // The built settings only take effect once passed to init below, and UpdateModel is handed
        // over as the transition for the update response.
        val builder = CretinAutoUpdateUtils.Builder()
                .setBaseUrl("https://appcdn.updates.example/famer.json")
                .setIgnoreThisVersion(true)
                .setShowType(4)
                .setIconRes(R.mipmap.ic_launcher)
                .showLog(true)
                .setRequestMethod(4)
                .setTransition(UpdateModel())
                .setAppName("示例应用")
                .build()
        CretinAutoUpdateUtils.init(builder)
    }

    fun initRefreshHeaderAndFooter() {
        // The creator runs whenever a layout needs a header, so the colors are applied to each
        // layout at that moment. The header is built with the application context rather than the
        // passed one.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object : DefaultRefreshHeaderCreator {
            override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
                layout.setPrimaryColorsId(R.color.white, android.R.color.black)//全局设置主题颜色
                return ClassicsHeader(this@MyApplication)//指定为经典Header
            }
        })

        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(object : DefaultRefreshFooterCreator {
            override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
                //指定为经典Footer
                return ClassicsFooter(this@MyApplication).setDrawableSize(20f)
            }
        })
    }
}
