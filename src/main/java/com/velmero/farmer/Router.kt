/*
 * Every entry funnels into open, which builds an explicit Intent for the target activity class and
 * starts it from the given context. The opened screen reads what was attached with
 * Navigator.getExtras. Router's own functions cover the auth chain and the order screens, and
 * Navigator holds the rest. Only toSelectAddress starts a screen for a result instead of going
 * through open.
 */
package com.velmero.farmer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velmero.farmer.views.activities.WebActivity
import com.velmero.farmer.views.activities.auth.end.EndAuthActivity
import com.velmero.farmer.views.activities.auth.first.FirstAuthActivity
import com.velmero.farmer.views.activities.auth.second.SecondAuthActivity
import com.velmero.farmer.views.activities.auth.three.ThreeAuthActivity
import com.velmero.farmer.views.activities.count.CountActivity
import com.velmero.farmer.views.activities.goods.UpdateGoodsActivity
import com.velmero.farmer.views.activities.login.LoginActivity
import com.velmero.farmer.views.activities.logistics.LogisticsActivity
import com.velmero.farmer.views.activities.main.MainActivity
import com.velmero.farmer.views.activities.map.LocationActivity
import com.velmero.farmer.views.activities.order.OrderActivity
import com.velmero.farmer.views.activities.order.OrderQrActivity
import com.velmero.farmer.views.activities.order.send.ConfirmSendProductActivity
import com.velmero.farmer.views.activities.person.PersonActivity
import com.velmero.farmer.views.activities.person.info.PersonInfoActivity
import com.velmero.farmer.views.activities.person.wallet.WalletActivity
import com.velmero.farmer.views.activities.person.wallet.detail.WalletDetailActivity
import com.velmero.farmer.views.activities.person.wallet.password.PayPasswordActivity
import com.velmero.farmer.views.activities.person.wallet.password.find.FindPasswordActivity
import com.velmero.farmer.views.activities.person.wallet.withdraw.WithdrawActivity
import com.velmero.farmer.views.activities.scan.ScanActivity

/**
 * Opens the app's screens; each call hands the given bundle on as the opened screen's extras.
 */
object Router {

    /**
     * Without a bundle the Intent carries no extras, so getExtras on the opened screen returns
     * null.
     */
    private fun open(context: Context?, cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, cls)
        bundle?.let { intent.putExtras(it) }
        context?.startActivity(intent)
    }

    /** The auth steps run first -> second -> three -> end, carrying the collected info along. */
    fun startNextAuth(activity: Activity, bundle: Bundle?) {
        // The next step is picked by the caller's runtime class: FirstAuthActivity leads to
        // SecondAuthActivity and SecondAuthActivity to ThreeAuthActivity. Every other activity
        // lands on EndAuthActivity, including ThreeAuthActivity and any screen outside the chain.
        val next = when (activity) {
            is FirstAuthActivity -> SecondAuthActivity::class.java
            is SecondAuthActivity -> ThreeAuthActivity::class.java
            else -> EndAuthActivity::class.java
        }
        // The caller's bundle is handed on as is, so whatever the next step needs must already be
        // in it.
        open(activity, next, bundle)
    }

    /**
     * Opens OrderQrActivity, the same screen that Navigator.toOrderDetail opens.
     */
    fun toOrderDelivery(context: Context?, bundle: Bundle?) = open(context, OrderQrActivity::class.java, bundle)

    /**
     * Opens ConfirmSendProductActivity with the caller's bundle as extras.
     */
    fun toOrderLogistics(context: Context?, bundle: Bundle?) = open(context, ConfirmSendProductActivity::class.java, bundle)

    object Navigator {
        // Returns null when activity is null or its Intent has no extras, as for a screen opened
        // without a bundle.
        fun getExtras(activity: Activity?): Bundle? = activity?.intent?.extras

        fun toLogin(context: Context, bundle: Bundle?) = open(context, LoginActivity::class.java, bundle)

        // openMain and toMain both open MainActivity with no extras.
        fun openMain(context: Context) = open(context, MainActivity::class.java)

        fun toMain(context: Context) = open(context, MainActivity::class.java)

        // Opens PersonActivity with no extras.
        fun openHome(context: Context) = open(context, PersonActivity::class.java)

        fun toPersonInfo(context: Context) = open(context, PersonInfoActivity::class.java)

        fun openAuth(context: Context) = open(context, FirstAuthActivity::class.java)

        // Needs an Activity, not a Context, because the picked location comes back to that
        // activity's onActivityResult under Constants.REQUEST_LOCATION_FLAG; no extras are sent.
        fun toSelectAddress(activity: Activity) =
                activity.startActivityForResult(Intent(activity, LocationActivity::class.java), Constants.REQUEST_LOCATION_FLAG)

        // openGoods and toProductDetail both open UpdateGoodsActivity with the given bundle.
        fun openGoods(context: Context, receiverData: Bundle?) = open(context, UpdateGoodsActivity::class.java, receiverData)

        fun toProductDetail(context: Context, bundle: Bundle?) = open(context, UpdateGoodsActivity::class.java, bundle)

        // Opens CountActivity with the given bundle.
        fun toShopInfo(context: Context, bundle: Bundle?) = open(context, CountActivity::class.java, bundle)

        // Opens ScanActivity with no extras.
        fun openHelp(context: Context) = open(context, ScanActivity::class.java)

        fun openOrders(context: Context) = open(context, OrderActivity::class.java)

        fun toOrderDetail(context: Context, bundle: Bundle?) = open(context, OrderQrActivity::class.java, bundle)

        fun openLogistics(context: Context) = open(context, LogisticsActivity::class.java)

        fun toWallet(context: Context) = open(context, WalletActivity::class.java)

        fun toBillDetail(context: Context) = open(context, WalletDetailActivity::class.java)

        fun toPayPassword(context: Context, bundle: Bundle?) = open(context, PayPasswordActivity::class.java, bundle)

        fun toWithdraw(context: Context) = open(context, WithdrawActivity::class.java)

        // Unlike the other Navigator entries, this one takes a nullable context.
        fun openForgetPwd(context: Context?) = open(context, FindPasswordActivity::class.java)

        fun openAgreement(context: Context) = open(context, WebActivity::class.java)
    }
}
