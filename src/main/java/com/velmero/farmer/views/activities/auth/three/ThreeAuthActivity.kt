/*
 * Third verification step: collects company name and bank details and, once the presenter's
 * checkInfo accepts them, adds them to the AuthInfo carried from the earlier steps and opens the
 * next step. The getters read the edit fields and also serve the presenter through the view
 * contract.
 */
package com.velmero.farmer.views.activities.auth.three

import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_auth_three_layout.*

class ThreeAuthActivity : BackBaseActivity<ThreeAuthContract.View, ThreeAuthPresent>(), ThreeAuthContract.View {

    override fun initData() {
        super.initData()
        setTitleAndColor("认证")
        AppManager.addOtherRemove(this)
    }

    override fun initView() {
        super.initView()
        auth_three_btn?.setOnClickListener {
            // A false or null result, such as with no presenter, does nothing here.
            if (presenter?.checkInfo() == true) {
                // The incoming info, or a new one, is changed and put into receiverData under the
                // same key, so later steps see all fields gathered so far.
                val info = deliveryData?.getSerializable("info") as AuthInfo? ?: AuthInfo()
                info.companyName = getCompanyName()
                info.bankName = getBankName()
                info.bankBranch = getBankBranch()
                info.bankAccount = getBankAccount()
                receiverData?.putSerializable("info", info)
                Router.startNextAuth(this, receiverData)
            }
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_auth_three_layout

    override fun getChildPresent(): ThreeAuthPresent =
            ThreeAuthPresent(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    // Null when the layout view is missing.
    override fun getCompanyName(): String? = auth_company_edit?.text?.toString()

    override fun getBankName(): String? = auth_bank_name_edit?.text?.toString()

    override fun getBankBranch(): String? = auth_bank_branch_edit?.text?.toString()

    override fun getBankAccount(): String? = auth_bank_account_edit?.text?.toString()
}
