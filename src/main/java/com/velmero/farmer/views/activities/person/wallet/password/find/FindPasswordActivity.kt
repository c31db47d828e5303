/*
 * Lets the user reset the pay password. The stored phone is shown, the send button asks the
 * presenter for a code, and the confirm button has the presenter read the code and both new
 * passwords through the getters. Once a code is sent, the send button is locked and a 60-step
 * countdown starts. Its TimeTaskEvents arrive through EventBus on the main thread and show as "Ns"
 * until zero unlocks the button. The EventBus registration in initData is paired with
 * unregistering, and with removing the countdown, in onDestroy.
 */
package com.velmero.farmer.views.activities.person.wallet.password.find

import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.event.TimeTaskEvent
import com.velmero.farmer.storage.CountTimeUtils
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.storage.RsaUtils
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_password_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindPasswordActivity : BackBaseActivity<FindPasswordContract.View, FindPasswordPresenter>(), FindPasswordContract.View {

    override fun initData() {
        super.initData()
        setTitleAndColor("找回支付密码")
        find_pwd_phone?.text = SharedPrefs.getValue("phone")
        // Both buttons call the presenter only when MyUtils.isFastClick() returns true.
        find_pwd_send_btn?.setOnClickListener { if (MyUtils.isFastClick()) presenter?.sendCode() }
        find_pwd_btn?.setOnClickListener { if (MyUtils.isFastClick()) presenter?.doChangePwd() }
        EventBus.getDefault().register(this)
    }

    override fun getLayoutID(): Int = R.layout.activity_find_password_layout

    override fun getChildPresent(): FindPasswordPresenter =
            FindPasswordPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun sendCodeSuccess() {
        // The button stays disabled until onTimeDownEvent sees the count reach zero, so no second
        // code can be requested mid-countdown.
        find_pwd_send_btn?.isClickable = false
        val timeTaskEvent = TimeTaskEvent()
        // onTimeDownEvent and onDestroy's remove both match on this type, and TimeTaskEvents of
        // any other type are ignored here.
        timeTaskEvent.type = Constants.CountDownType.FIND_PWD_TYPE
        CountTimeUtils().startNormalCountDownTime(60, timeTaskEvent, null)
    }

    override fun changeSuccess() {
        showToast("支付密码已重置")
        finish()
    }

    override fun getSecret(): String? {
        // The public key is set before every encrypt call, and the result is the RSA-encrypted
        // stored phone.
        RsaUtils.setPublicKey(Constants.RSA_PUBLIC_KEY)
        return RsaUtils.encrypt(SharedPrefs.getValue("phone"))
    }

    override fun getCode(): String? = find_pwd_code_edit?.text?.toString()

    override fun getNewPwd(): String? = find_pwd_new_edit?.text?.toString()

    override fun getConfirmPwd(): String? = find_pwd_confirm_edit?.text?.toString()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(event: TimeTaskEvent) {
        if (event.type == Constants.CountDownType.FIND_PWD_TYPE) {
            if (event.count == 0L) {
                find_pwd_send_btn?.text = getString(R.string.get_code)
                find_pwd_send_btn?.isClickable = true
            } else {
                find_pwd_send_btn?.text = "${event.count}s"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        CountTimeUtils.remove(Constants.CountDownType.FIND_PWD_TYPE)
    }
}
