package com.velmero.farmer.views.activities.login

import android.Manifest
import android.view.View
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.Constants
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.data.model.event.TimeTaskEvent
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.storage.CountTimeUtils
import com.velmero.farmer.storage.LogUtils
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.storage.RsaUtils
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BaseActivity
import com.velmero.farmer.data.RemoteServiceProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity<LoginContract.View, LoginPresenter>(), LoginContract.View {
    /**
     * Tri-state agreement flag returned by getAgreeType: 0 before any tap, 1 when the box shows
     * checked, 2 when it shows unchecked.
     */
    private var agreeType = 0
    /**
     * Time of the previous back press in milliseconds; 0 means there has been none yet.
     */
    private var lastBackPressTime: Long = 0
    override fun getChildPresent() = LoginPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initData() {
        super.initData()
        setTitleAndColor("登录")
        requestPermission()
        // The saved phone number is written by loginSuccess, so a returning user finds the field
        // already filled in.
        val phone = SharedPrefs.getValue("phone")
        if (!phone.isNullOrBlank()) {
            login_phone_edit?.setText(phone)
        }
    }

    override fun initView() {
        super.initView()
        login_btn_send_code?.setOnClickListener {
            // Both buttons call the presenter only when MyUtils.isFastClick() returns true;
            // otherwise the tap is ignored.
            if (MyUtils.isFastClick()) {
                presenter?.sendCode()
            }
        }
        login_btn?.setOnClickListener {
            if (MyUtils.isFastClick()) {
                presenter?.login()
            }
        }
        login_check_btn_layout?.setOnClickListener {
            // Taps toggle between 1 and 2. A first tap from 0 also goes to 1, so for example 0 → 1
            // → 2 → 1.
            when (agreeType) {
                0, 2 -> {
                    agreeType = 1
                    login_check_btn?.setImageResource(R.drawable.cart_checked)
                }
                1 -> {
                    agreeType = 2
                    login_check_btn?.setImageResource(R.drawable.cart_uncheck)
                }
            }
        }
        login_agreement?.setOnClickListener {
            Router.Navigator.openAgreement(this)
        }
        // Registering here lets showUserInfo close this screen through
        // AppManager.finishAllLoginRemoves. The EventBus registration is undone in onDestroy.
        AppManager.addLoginRemove(this)
        EventBus.getDefault().register(this)
    }

    override fun getAgreeType(): Int {
        return agreeType
    }

    override fun sendCodeSuccess(isNew: Boolean) {
        if (isNew) {
            // New users must agree again: this resets the box and its icon to unchecked (2) and
            // shows the agreement row, which stays hidden for existing users.
            agreeType = 2
            login_check_btn?.setImageResource(R.drawable.cart_uncheck)
            login_agreement_layout?.visibility = View.VISIBLE
        } else {
            login_agreement_layout?.visibility = View.GONE
        }
        // The button stays unclickable until onTimeDownEvent receives a count of 0 for the same
        // "login_type" tag.
        login_btn_send_code?.isClickable = false
        val timeTaskEvent = TimeTaskEvent()
        timeTaskEvent.type = "login_type"
        // Starts a 60-step countdown whose events carry the "login_type" tag, which
        // onTimeDownEvent matches on.
        CountTimeUtils().startNormalCountDownTime(60, timeTaskEvent, null)
    }

    override fun loginSuccess(token: String) {
        //更新sp
        CountTimeUtils.remove("login_type")
        SharedPrefs.setValue("token", token)
        SharedPrefs.setValue("phone", getPhone() ?: "")
    }

    override fun showUserInfo(userInfo: UserResponse.UserInfo?) {
        if (userInfo == null) {
            showToast("登录失败，未获取到用户信息")
            return
        }
        // A missing ID is stored as "0". A missing approvalStatus leaves the previously saved
        // auth_state untouched.
        SharedPrefs.setValue("user_id", userInfo.ID?.toString() ?: "0")
        userInfo.approvalStatus?.let {
            SharedPrefs.setValue("auth_state", it)
        }
        Constants.count_need_refresh = true
        Constants.person_need_refresh = true
        // For status "1" or "2" the main screen opens only if the incoming data asked for it. Any
        // other value, including null, opens the auth screen. In every non-null case the login
        // screens are then finished.
        when (userInfo.approvalStatus) {
            "1", "2" -> {
                if (deliveryData?.getBoolean("is_goto_main") == true) {
                    Router.Navigator.openMain(this)
                }
            }
            else -> {
                Router.Navigator.openAuth(this)
            }
        }
        AppManager.finishAllLoginRemoves()
    }


    override fun getSecret(): String? {
        // The key is set on every call, right before encrypting. A null phone is passed through to
        // RsaUtils.encrypt unchanged.
        RsaUtils.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCjFxUl9tGsp2i2bVZUH+FVvrTm4WuaZA9ZPDSr10LLplaybJxfkB9vTtXYoBC4FaFU0KMfOQwBQWStiWNpfK9TUjarXKZxBhNecYimh1JLqJgyNLv9qI9v/GVCQaKLnY5TejfZyETEJ0XpoMetY6Oz1bOaGcMWyvNARu0mL8dJwIDAQAB")
        return RsaUtils.encrypt(getPhone())
    }

    override fun getPhone() = login_phone_edit?.text?.toString()

    override fun getCode() = login_code_edit?.text?.toString()

    override fun getLayoutID() = R.layout.activity_login_layout

    /**
     * Delivered on the main thread, so the button's text and clickability can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(event: TimeTaskEvent) {
        if (event.type == "login_type") {
            // Counts above 0 show as, for example, "42s". Reaching 0 restores the label and
            // re-enables sending.
            if (event.count.toInt() == 0) {
                login_btn_send_code?.text = getString(R.string.send_code)
                login_btn_send_code?.isClickable = true
            } else {
                login_btn_send_code?.text = "${event.count}s"
            }
        }
    }

    override fun onBackPressed() {
        // Exits only on a second press within 2000 ms. For example, a press at t=10000 shows the
        // message, and a press at t=11500 satisfies 12000 > 11500, so every activity is finished.
        // The timestamp is updated on every press.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            AppManager.finishAllActivity()
        } else {
            showError(getString(R.string.exit))
        }
        lastBackPressTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clears the countdown entry only if it is still registered, for example when the screen
        // closes mid-countdown without a login.
        if (CountTimeUtils.codeTokens.containsKey("login_type")) {
            CountTimeUtils.remove("login_type")
        }
    }

    private fun requestPermission() {
        // requestEach emits one result per permission. Each result is only logged and nothing else
        // depends on it. The middle branch covers a denial where a rationale can still be shown;
        // the last branch covers any other denial.
        RxPermissions(this).requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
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
                Manifest.permission.CAMERA
        )
                .subscribe { permission ->
                    if (permission.granted) {
                        LogUtils.log(tag, "-------is granted------" + permission.name)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        LogUtils.log(tag, "-------Denied permission without ask never again------" + permission.name)
                    } else {
                        LogUtils.log(tag, "-------Need to go to the settings------" + permission.name)
                    }
                }
    }
}
