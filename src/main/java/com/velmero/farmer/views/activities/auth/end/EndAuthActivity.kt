/*
 * Collects the last part of an authentication form (shop name, main category and shop address)
 * into an AuthInfo passed in from the previous screen, then asks the presenter to submit it. The
 * presenter fetches the category list on start and hands it back through showDatas; the category
 * picker uses that list and keeps the picked ID. The address picker's result writes the address,
 * city code and coordinates into the same AuthInfo. After a successful submit, the screen goes to
 * the main page and finishes every screen registered with AppManager, including itself.
 */
package com.velmero.farmer.views.activities.auth.end

import android.app.Activity
import android.view.Gravity
import cn.qqtheme.framework.picker.OptionPicker
import com.velmero.farmer.Constants
import com.velmero.farmer.R
import com.velmero.farmer.Router
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.data.model.ProductSubsidiaryResponse
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.content.Intent
import kotlinx.android.synthetic.main.activity_auth_end_layout.*

class EndAuthActivity: BackBaseActivity<EndAuthContract.View, EndAuthPresent>(), EndAuthContract.View {

    // The ID of the picked category, kept as text; it is copied into AuthInfo only when the submit
    // button is pressed.
    private var mCategoryId: String? = null
    private var mCategorys: List<ProductSubsidiaryResponse.Category>? = null
    private var mAuthInfo: AuthInfo? = null

    override fun initView() {
        super.initView()
        setTitleAndColor("认证")
        // Registers this screen so that finishAllOtherRemoves in showSuccess can close it together
        // with the other registered screens.
        AppManager.addOtherRemove(this)
    }

    override fun initData() {
        super.initData()
        mAuthInfo = deliveryData?.getSerializable("info") as AuthInfo
        auth_end_btn?.setOnClickListener {
            // Shop name and category are copied into the shared AuthInfo just before commitAuth,
            // so the presenter reads their current values through getAuthInfo.
            mAuthInfo?.let { it.shopName = auth_end_shop_name_edit?.text?.toString() }
            mAuthInfo?.let { it.mainCategory = mCategoryId }
            presenter?.commitAuth()
        }

        auth_end_shop_address_info_edit?.setOnClickListener { Router.Navigator.toSelectAddress(this) }
        auth_end_manage_select?.setOnClickListener {
            // The category list arrives asynchronously from getDatas, so a tap before showDatas
            // has run, or after an empty result, only shows a toast.
            if (!mCategorys.isNullOrEmpty()) {
                val names = ArrayList<String>()
                // A null category name is listed as an empty option; picking it matches no
                // category in the picker callback.
                mCategorys!!.forEach { names += it.name ?: "" }
                initSelectDialog(names)
            } else {
                showToast("未获取到商品类别列表")
            }
        }
        presenter?.getDatas()
    }

    override fun getLayoutID(): Int = R.layout.activity_auth_end_layout

    override fun showSuccess() {
        showToast("提交成功，正在审核中，需等待一个工作日")
        Router.Navigator.toMain(this)
        AppManager.finishAllOtherRemoves()
    }

    override fun showDatas(categorys: List<ProductSubsidiaryResponse.Category>?) {
        this.mCategorys = categorys
    }

    override fun getAuthInfo(): AuthInfo? = mAuthInfo

    override fun getChildPresent(): EndAuthPresent =
            EndAuthPresent(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the address picker opened from the shop address field
        if (requestCode == Constants.REQUEST_LOCATION_FLAG && resultCode == Activity.RESULT_OK) {
            val str = data?.getStringExtra("path")
            auth_end_shop_address_info_edit?.text = str
            mAuthInfo?.let { it.address = str }
            mAuthInfo?.let { it.cityCode = data?.getStringExtra("city_code") }
            mAuthInfo?.let { it.latitude = data?.getStringExtra("Latitude") }
            mAuthInfo?.let { it.longitude = data?.getStringExtra("Longitude") }
        }
    }

    // Shows a centred single-choice picker over the category names and maps the chosen name back
    // to its category.
    private fun initSelectDialog(list: List<String>) {
        val picker = OptionPicker(this, list)
        picker.window.setGravity(Gravity.CENTER)
        picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener {
            override fun onOptionPicked(position: Int, option: String?) {
                // The match is by name, not position, so with duplicate names the first category
                // wins; no match sets both the ID and the label to null.
                val category = mCategorys?.firstOrNull { it.name == option }
                mCategoryId = category?.ID?.toString()
                auth_end_manage_select?.text = category?.name
            }
        })
        picker.show()
    }
}
