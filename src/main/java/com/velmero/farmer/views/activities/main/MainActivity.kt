/*
 * Builds the supplier home screen: start-up runs an update check, starts push and registers the
 * stored phone number through PushManager, requests permissions and restores the cached approval
 * state. The goods, help and orders tiles are gated by that state. A tap on one either opens its
 * page directly or records the tile and asks the presenter for user info, and dealAuthState later
 * opens the page, warns, or sends the user to authentication. Banner results from the presenter
 * build the carousel once and only update its images afterwards. onResume refreshes user info
 * while approval is missing, and onPause drops any waiting tap.
 */
package com.velmero.farmer.views.activities.main

import android.Manifest
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.PushManager
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.Banner
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.storage.BannerImageLoader
import com.velmero.farmer.storage.LogUtils
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BackBaseActivity
import com.youth.banner.Transformer
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main_layout.*

/**
 *
 * @Des 主要布局
 */
class MainActivity : BackBaseActivity<MainContract.View, MainPresenter>(), MainContract.View {

    // Set by the first showBanners call, so later results only swap images instead of configuring
    // the banner again.
    private var hasBanner: Boolean = false

    // Last gated tile tapped: 1 goods, 2 help, 3 orders; dealAuthState reads it only while
    // isClicked is true.
    private var clickLayoutIndex: Int = 0
    // Last known approval status, mirrored in SharedPrefs under "auth_state"; only "2" lets a tile
    // open without a request.
    private var authState: String? = null
    // True while a tap waits for a user info reply; dealAuthState clears it whenever it sees it
    // set, and so does onPause.
    private var isClicked: Boolean = false


    override fun getLayoutID(): Int = R.layout.activity_main_layout

    override fun initData() {
        super.initData()

        //检查最新版本并提示更新
        try {
            // A NumberFormatException from the update check is caught so the rest of start-up
            // still runs.
            com.cretin.www.cretinautoupdatelibrary.utils.CretinAutoUpdateUtils
                .getInstance(this)
                .check(object : com.cretin.www.cretinautoupdatelibrary.interfaces.ForceExitCallBack {
                    override fun exit() {
                        //回调时关闭当前页面
                        finish()
                    }
                })
        } catch (e: NumberFormatException) {

        }

        //初始化推送sdk
        initPush()

        // Resumes push delivery in case it was stopped earlier through the push library.
        JPushInterface.resumePush(applicationContext)

        Log.d("phone", SharedPrefs.getValue("phone"))
        // The registration sent through PushManager carries the phone number saved in SharedPrefs.
        val params = PushManager.Params()
        params.type = 2
        params.phone = SharedPrefs.getValue("phone")
        params.enabled = true

        PushManager.getInstance().send(applicationContext, 1, params)

        //以下为程序界面
        setBackImage(R.drawable.main_info)
        setTitleAndColor("青禾供应商首页")
        //获取权限
        requestPermission()

        // Restored from the previous session so an already approved user opens tiles without
        // waiting for a request.
        authState = SharedPrefs.getValue("auth_state")
    }

    /*初始化推送服务*/
    private fun initPush() {
        JPushInterface.init(applicationContext)
    }

    override fun initView() {
        super.initView()
        // Goods, help and orders pass through checkAuthState; logistics below opens without any
        // approval check.
        mian_goods_layout?.setOnClickListener {
            if (checkAuthState(1)) {
                Router.Navigator.openGoods(this, receiverData = receiverData)
            }
        }


        mian_help_layout?.setOnClickListener {
            if (checkAuthState(2)) {
                Router.Navigator.openHelp(this)
            }
        }

        mian_order_layout?.setOnClickListener {
            if (checkAuthState(3)) {
                Router.Navigator.openOrders(this)
            }
        }

        mian_logistics_layout?.setOnClickListener {
            Router.Navigator.openLogistics(this)
        }

        // The reply to this request arrives in showBanners.
        if (presenter != null)
            presenter?.getBanner()

    }


    // The main scheduler delivers results to this view; the io scheduler runs the requests.
    override fun getChildPresent(): MainPresenter = MainPresenter(RemoteServiceProvider.provideAppRepo(),
            AndroidSchedulers.mainThread(),
            Schedulers.io())


    // A null info or approvalStatus leaves the state and any waiting tap untouched until onPause
    // or the next tap.
    override fun showUserInfo(info: UserResponse.UserInfo?) {
        if (null != info) {
            if (null != info.approvalStatus)
                dealAuthState(info.approvalStatus)
        }
    }

    // Stores the state, then acts on a waiting tap only: "1" warns, "2" opens the page recorded in
    // clickLayoutIndex, anything else warns and opens authentication.
    private fun dealAuthState(state: String) {
        authState = state
        SharedPrefs.setValue("auth_state", state)
        when (state) {
        // 审核中
            "1" -> {
               if (isClicked){
                   showToast("审核中，请稍后再试")
                   isClicked = false
               }
            }

        // 已通过
            "2" -> when (if (isClicked) clickLayoutIndex else 0) {
                1 -> {
                    Router.Navigator.openGoods(this, receiverData = receiverData)
                    isClicked = false
                }
                2 -> {
                    Router.Navigator.openHelp(this)
                    isClicked = false
                }
                3 -> {
                    Router.Navigator.openOrders(this)
                    isClicked = false
                }
                else -> {
                    isClicked = false
                }
            }

        // 未通过
            else -> {
                if (isClicked){
                    showToast("未审核，请先去认证")
                    isClicked = false
                    Router.Navigator.openAuth(this)
            }
            }
        }

    }


    override fun showBanners(banners: MutableList<Banner>) {
        val images: MutableList<String> = mutableListOf()
        for (banner in banners) {
            images.add(banner.bannerUrl)
        }
        // First result configures and starts the carousel; later ones go to update.
        if (!hasBanner){
        hasBanner = true

        home_banner?.setImageLoader(BannerImageLoader())
                ?.setImages(images)
                ?.setBannerStyle(1)
                ?.setBannerAnimation(Transformer.Default)
                ?.isAutoPlay(true)
                ?.setDelayTime(5000)
                ?.setIndicatorGravity(6)
                ?.start()
            }else{

            home_banner?.update(images)
        }
    }


    //已认证时直接放行，否则记录点击并重新获取认证状态
    private fun checkAuthState(layoutIndex: Int): Boolean {
        // Recorded even when approved; on the pending path the page opens later from dealAuthState
        // if the reply is "2".
        clickLayoutIndex = layoutIndex
        if (authState == "2") {
            return true
        } else {
            isClicked = true
            presenter?.getUserInfo()
            return false
        }
    }

    override fun onResume() {
        super.onResume()
        // The shared flag is cleared before the request so it causes one refresh; when set, the
        // else branch is skipped, so only one request is sent.
        if (Constants.count_need_refresh)
        {
            Constants.count_need_refresh = false
            presenter?.getUserInfo()
        }else if (authState != "2")
            presenter?.getUserInfo()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the waiting tap means a reply arriving after leaving this screen stores the
        // state but navigates nowhere.
        if (isClicked)
            isClicked = !isClicked

    }

    override fun setBackClick() {
        Router.Navigator.openHome(this)
    }

    // Time in milliseconds of the last back press; starting at 0 makes the first press always show
    // the prompt.
    var back_pressed: Long = 0

    override fun onBackPressed() {
        // Press at 10000 then 11500: 12000 > 11500, so all activities finish; a second press at
        // 12500 instead shows the prompt again and restarts the window.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            AppManager.finishAllActivity()
        } else {
            showError("再次点击退出")
        }
        back_pressed = System.currentTimeMillis()
    }

    /**
     * 获取权限
     */
    private fun requestPermission() {
        // Each permission result is emitted separately and only logged; a denial does not stop the
        // screen.
        RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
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
                        LogUtils.d(tag, "-------is granted------" + permission.name)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        LogUtils.d(tag, "-------Denied permission without ask never again------" + permission.name)
                    } else {
                        LogUtils.d(tag, "-------Need to go to the settings------" + permission.name)
                    }
                }
    }
}
