/*
 * Shows the splash layout for a fixed countdown, then routes to login or the main screen and
 * closes itself. initView requests a batch of runtime permissions, builds a timer, asks the
 * presenter to check the app version and starts the timer. Permission results are only logged and
 * never hold back navigation. A version delivered to showVersion goes to UpdateAppService, with
 * this activity as its listener. Its showDialog callback cancels the timer, so the timer does not
 * reach showNext while the update dialog is up.
 */
package com.velmero.farmer.views.activities.splash

import android.Manifest
import android.os.CountDownTimer
import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.VersionResponse
import com.velmero.farmer.Router.Navigator
import com.velmero.farmer.storage.LogUtils
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.update.UpdateAppService
import com.velmero.farmer.views.base.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 闪屏
 */

class SplashActivity : BaseActivity<SplashContract.View, SplashPresent>(), SplashContract.View, UpdateAppService.UpdateListener {
    var updateService: UpdateAppService? = null
    var timer: CountDownTimer? = null
    /**
     * Countdown length in seconds, read once in initView: 2 gives a 2000 ms timer that ticks every
     * 1000 ms.
     */
    var count = 2

    override fun getLayoutID(): Int {
        return R.layout.activity_splash_layout
    }

    override fun getChildPresent(): SplashPresent {
        // The presenter is built from the app repository, the Android main-thread scheduler and
        // the io scheduler.
        return SplashPresent(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun initView() {
        super.initView()
        requestPermission()
        timer = object : CountDownTimer((count * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // When time runs out, navigation happens unless an update dialog holds the splash.
            override fun onFinish() {
                showNext()
            }
        }
        presenter?.checkVersion()
        timer?.start()
    }

    override fun showVersion(versionModel: VersionResponse.Version) {
        updateService = UpdateAppService(this, UpdateAppService.defaultMode())
        updateService?.setmListener(this)
        updateService?.checkUpdateStatus(versionModel, false)
    }

    override fun showNext() {
        val token = SharedPrefs.getValue("token")
        // A null, empty or whitespace-only token counts as logged out. The login route gets
        // is_goto_main set in receiverData, a step that is skipped when receiverData is null.
        if (token.isNullOrBlank()) {
            receiverData?.putBoolean("is_goto_main", true)
            Navigator.toLogin(this, receiverData)
        } else {
            Navigator.toMain(this)
        }
        // Finishing removes the splash from the back stack, so pressing Back from login or main
        // does not return here.
        finish()
    }

    /**
     * The update dialog holds the splash: stops the timer so the timed navigation does not fire.
     */
    override fun showDialog() {
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from calling showNext after the activity is destroyed.
        timer?.cancel()
        timer = null
        updateService?.onDispose()
    }

    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits one result per permission name, and each result is only logged by its
        // outcome: granted, denied with rationale, or denied permanently.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS,
                Manifest.permission.CAMERA)
                .subscribe { permission ->
                    if (permission.granted) {
                        // `permission.name` is granted !
                        LogUtils.log(tag, "-------is granted------" + permission.name)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        LogUtils.log(tag, "-------Denied permission without ask never again------" + permission.name)
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        LogUtils.log(tag, "-------Need to go to the settings------" + permission.name)
                    }
                }
    }


}
