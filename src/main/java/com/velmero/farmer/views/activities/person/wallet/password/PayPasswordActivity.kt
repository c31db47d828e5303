/*
 * Pay-password screen that either sets or changes the payment password, depending on a boolean
 * passed in by the caller. It supplies the text of its three password fields to the presenter
 * through the View contract. The submit button starts validation and submission in the presenter.
 * On success the screen returns RESULT_OK to its caller and closes.
 */
package com.velmero.farmer.views.activities.person.wallet.password

import android.app.Activity
import android.view.View
import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.views.base.BasePresenter
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_set_pay_pwd_layout.*

class PayPasswordActivity: BackBaseActivity<PayPasswordContract.View, PayPasswordPresenter>(), PayPasswordContract.View {
    private var isSetPwd = true
    override fun getLayoutID(): Int {
        return R.layout.activity_set_pay_pwd_layout
    }

    override fun getChildPresent(): PayPasswordPresenter {

        return createPresenter()
    }

    override fun initData() {
        super.initData()
        // A missing "type" extra falls back to false, which replaces the field's initial true;
        // true means a password already exists, so the old-password field is shown and required.
        isSetPwd = deliveryData?.getBoolean("type")?:false
        if(isSetPwd){
            pay_pwd_old_layout.visibility = View.VISIBLE
        }
        pay_pwd_btn?.setOnClickListener {
            // The press reaches the presenter only when MyUtils.isFastClick() returns true.
            if(MyUtils.isFastClick()){
                mPresenter?.doChangePwd()
            }
        }

    }

    override fun changeSuccess() {
        showToast("设置密码成功")
        // The result is set before finish so the caller receives RESULT_OK.
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    override fun hasSetPwd(): Boolean {
        return isSetPwd
    }

    override fun getOldPwd(): String? {
        return pay_pwd_old_edit?.text?.toString()
    }

    override fun getNewPwd(): String? {
        return pay_pwd_new_edit?.text?.toString()
    }

    override fun getConfirmPwd(): String? {
        return pay_pwd_new_edit_second?.text?.toString()
    }

    // Results are delivered on the Android main thread, and the request runs on the io scheduler.
    fun createPresenter(): PayPasswordPresenter {
        return PayPasswordPresenter(RemoteServiceProvider.provideAppRepo(),
                AndroidSchedulers.mainThread(), Schedulers.io())
    }
}
