/*
 * Shows the saved address in a read-only field and lets the user edit it and submit it. In view
 * mode a tap on the button only unlocks the field through initBtn(true). In edit mode a tap asks
 * the presenter to send the address. On success the presenter calls showSuccess. That locks the
 * field again and stores its text in shared preferences under "address", the key initView reads,
 * so the next visit shows the new value.
 */
package com.velmero.farmer.views.activities.person.address

import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_address_layout.*

class AddressActivity : BackBaseActivity<AddressContract.View, AddressPresenter>(), AddressContract.View {

    override fun getLayoutID(): Int {
        return R.layout.activity_address_layout
    }

    override fun initView() {
        super.initView()
        setTitleAndColor("收货地址")
        val address = SharedPrefs.getValue("address")
        val type = deliveryData?.getInt("type")

        address_edit?.isEnabled = false
        // A missing or blank saved address leaves the field empty and read-only until the user
        // taps the button.
        if (!address.isNullOrBlank()) {
            address_edit?.setText(address)
        }
        address_btn?.setOnClickListener {
            // The button's label text is the only record of the mode, so initBtn(false) must set
            // exactly this string, or every later tap will submit.
            if (address_btn?.getText()?.toString() == "修改地址") {
                initBtn(true)
            } else {
                presenter?.changeAddress()
            }
        }
    }

    private fun initBtn(isChange: Boolean) {
        if (isChange) {
            address_edit?.isEnabled = true
            address_btn?.setBackgroundResource(R.drawable.btn_40c963_corner_4_background)
            address_btn?.setTextColor(resources.getColor(R.color.white))
            address_btn?.setText("确定")
        } else {
            address_edit?.isEnabled = false
            address_btn?.setBackgroundResource(R.drawable.btn_f4f4f4_background)
            address_btn?.setTextColor(resources.getColor(R.color.color_40C963))
            address_btn?.setText("修改地址")
        }
    }

    override fun showSuccess() {
        showToast("修改地址成功")
        initBtn(false)
        // A null field text is stored as an empty string, which initView treats as blank and does
        // not display.
        SharedPrefs.setValue("address", getAddress() ?: "")
    }

    override fun getAddress(): String? {
        return address_edit?.text?.toString()
    }

    // Results come back on the main thread so the view can be updated, while the request runs on
    // the io scheduler.
    override fun getChildPresent(): AddressPresenter {
        return AddressPresenter(RemoteServiceProvider.provideAppRepo(),
                AndroidSchedulers.mainThread(),
                Schedulers.io())
    }

}
