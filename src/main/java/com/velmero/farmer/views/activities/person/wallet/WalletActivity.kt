/*
 * Wallet screen that shows the balance and routes to withdrawal, bill detail and the pay-password
 * page. initData asks once whether a pay password exists, while onResume re-requests user info, so
 * the balance reloads whenever the screen comes back to the front. The presenter answers through
 * showPayPasswordType and showUserInfo.
 */
package com.velmero.farmer.views.activities.person.wallet

import android.view.View
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.UserResponse
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wallet_layout.*

class WalletActivity:BackBaseActivity<WalletContract.View, WalletPresenter>(),WalletContract.View {

    // Stays false until showPayPasswordType reports the check result, so a tap before then
    // forwards false.
    private var isSetPwd = false

    override fun initView() {
        super.initView()
        setTitleAndColor("我的钱包",R.color.white)
        setRightText("明细",R.color.white)
        setBackImage(R.drawable.back_white)
    }

    override fun initData() {
        super.initData()

        wallet_withdraw_layout?.setOnClickListener { Router.Navigator.toWithdraw(this@WalletActivity) }

        wallet_password_layout?.setOnClickListener {
            // Stores the flag under the key "type". If receiverData is null, nothing is stored and
            // null is passed to the router.
            receiverData?.putBoolean("type",isSetPwd)
            Router.Navigator.toPayPassword(this@WalletActivity,receiverData)
        }

        presenter?.checkPayPassword()
    }

    override fun onRightClick() {
        super.onRightClick()
        Router.Navigator.toBillDetail(this@WalletActivity)
    }

    override fun onResume() {
        super.onResume()
        presenter?.getUserInfo()
    }

    override fun showPayPasswordType(isSetPwd: Boolean) {
        this.isSetPwd = isSetPwd
        // Made visible here, after the check answers, with a label chosen by the flag.
        wallet_password_layout.visibility = View.VISIBLE
        if (isSetPwd){
            wallet_password_txt.text="修改支付密码"
        }else{
            wallet_password_txt.text="设置支付密码"
        }
    }

    override fun showUserInfo(userInfo: UserResponse.UserInfo?) {
        wallet_money?.text=userInfo?.balance
    }

    override fun getLayoutID(): Int = R.layout.activity_wallet_layout

    override fun getChildPresent(): WalletPresenter {
        return WalletPresenter(RemoteServiceProvider.provideAppRepo(),
            AndroidSchedulers.mainThread(),
            Schedulers.io())
    }
}
