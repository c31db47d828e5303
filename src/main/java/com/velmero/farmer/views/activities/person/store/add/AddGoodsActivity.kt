/*
 * Screen that binds its layout and title and builds an AddGoodsPresent from the app repository,
 * the main-thread scheduler and the IO scheduler. The contract it implements declares no methods
 * of its own.
 */
package com.velmero.farmer.views.activities.person.store.add

import com.velmero.farmer.R
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddGoodsActivity:BackBaseActivity<AddGoodsContract.View, AddGoodsPresent>(),AddGoodsContract.View {

    override fun initView() {
        super.initView()
        setTitleAndColor("货物添加")
    }

    override fun getLayoutID(): Int = R.layout.activity_add_goods_layout

    override fun getChildPresent(): AddGoodsPresent {
        return AddGoodsPresent(RemoteServiceProvider.provideAppRepo(),
            AndroidSchedulers.mainThread(),
            Schedulers.io())
    }
}
