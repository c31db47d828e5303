/*
 * Shows a scrolling list of logistics entries by filling in the hooks of BaseRecyclerActivity. It
 * builds the presenter, the row adapter and a vertical LinearLayoutManager, then sets the screen
 * title once base view setup has run.
 */
package com.velmero.farmer.views.activities.logistics

import android.support.v7.widget.LinearLayoutManager
import com.velmero.farmer.data.RemoteServiceProvider
import com.velmero.farmer.views.base.BaseRecyclerActivity
import com.velmero.farmer.data.model.LogisticsResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LogisticsActivity : BaseRecyclerActivity<LogisticsResponse.LogisticsInfo, LogisticsResponse, LogisticsContract.View, LogisticsPresenter>() {
    override fun getChildPresent(): LogisticsPresenter {
        // The schedulers go in the presenter's (repository, main, io) parameter order, so swapping
        // the two would hand each role the other thread.
        return LogisticsPresenter(RemoteServiceProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun getChildAdapter(): LogisticsAdapter {
        return LogisticsAdapter()
    }

    override fun getChildLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun initView() {
        super.initView()
        setTitleAndColor("物流推荐")
    }
}
