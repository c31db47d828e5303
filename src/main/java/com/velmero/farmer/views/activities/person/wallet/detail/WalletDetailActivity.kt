/*
 * Shows a list of wallet change entries by supplying the presenter, row adapter and vertical
 * layout manager that the generic BaseRecyclerActivity screen is typed on.
 */
package com.velmero.farmer.views.activities.person.wallet.detail

import android.support.v7.widget.LinearLayoutManager
import com.velmero.farmer.data.model.WalletDetailResponse
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.views.base.BaseRecyclerActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WalletDetailActivity: BaseRecyclerActivity<WalletDetailResponse.ChangeDetail, WalletDetailResponse, WalletDetailContract.View, WalletDetailPresenter>()
    , WalletDetailContract.View {
    override fun getChildPresent(): WalletDetailPresenter {
        // Passes the remote repository with main-thread and io schedulers, which
        // WalletDetailPresenter forwards unchanged to BaseRecyclerPresent.
        return WalletDetailPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun getChildAdapter(): WalletDetailAdapter {
        return WalletDetailAdapter()
    }

    override fun getChildLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun initView() {
        // The base setup runs first, and the title and color are set after it.
        super.initView()
        setTitleAndColor("零钱明细")
    }


}
