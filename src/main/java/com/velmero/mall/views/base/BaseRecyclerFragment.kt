/*
 * Runs a paged list screen: the presenter loads pages and reports back through showResult,
 * showError and the loading hooks, while mLoadType records what started each request. initData
 * must run first, since it installs the subclass's layout manager and adapter and wires
 * pull-to-refresh, load-more and error-view taps before an optional automatic load.
 */
package com.velmero.mall.views.base

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.BaseListResponse
import com.velmero.farmer.views.base.BaseFragment
import com.velmero.farmer.views.base.BaseRecyclerContract
import com.velmero.farmer.views.base.BaseRecyclerPresent
import com.velmero.farmer.views.widgets.ErrorView
import kotlinx.android.synthetic.main.fragment_common_list_layout.*

abstract class BaseRecyclerFragment<T, C : BaseListResponse<T>,
        M : BaseRecyclerContract.View<T>,
        B : BaseRecyclerPresent<T, C, M>> : BaseFragment<M, B>() , BaseRecyclerContract.View<T> {
    //adapter适配器
    private var mAdapter: BaseQuickAdapter<T, BaseViewHolder>? = null

    var mDatas: MutableList<T>? = null

    // 0 is the first load or an error-view retry, 1 is pull-to-refresh and 2 is load-more; the
    // loading hooks and showResult branch on it.
    var mLoadType = 0

    // Must be set before initData runs; when false, nothing loads until a refresh, load-more or
    // error-view tap.
    var mIsAutoLoadData: Boolean = true

    abstract fun getChildAdapter(): BaseQuickAdapter<T, BaseViewHolder>?

    abstract fun getChildLayoutManager():RecyclerView.LayoutManager

    override fun initData() {
        super.initData()

        title_layout?.visibility = View.GONE

        mDatas = ArrayList()

        common_recycler?.let {
            it.layoutManager = getChildLayoutManager()
        }
        // Fetched only here, so mAdapter is null before initData runs and the display callbacks
        // then do nothing.
        mAdapter = getChildAdapter()
        common_recycler?.let {
            it.adapter = mAdapter
        }
        common_refresh?.setOnRefreshListener {
            mLoadType = 1
            mPresenter?.onLoadData()
        }
        common_refresh?.setOnLoadmoreListener {
            mLoadType = 2
            mPresenter?.onLoadData()
        }
        common_error_view?.setOnClickListener {
            mLoadType = 0
            mPresenter?.onLoadData()
        }

        // Runs last so the adapter is attached before the presenter can deliver results.
        if (mIsAutoLoadData) {
            mPresenter?.onLoadData()
        }
    }

    //填充adapter
    override fun showResult(data: MutableList<T>?, isEnd:Boolean) {

        // Runs on the last page for every load type, not just load-more.
        if (isEnd) {
            common_refresh?.finishLoadmore(0, true, true)
        }

        when (mLoadType) {
            //加载更多
            2 -> {
                data?.let {
                    mAdapter?.addData(it)
                }
            }
            else -> {
                // Types 0 and 1 replace the whole list, so a refresh discards pages loaded
                // earlier.
                mAdapter?.setNewData(data)
                // An empty first page or refresh shows the no-record view; null data does not.
                if (data?.size == 0) {
                    common_error_view?.let {
                        it.showErrorView(ErrorView.ERROR_VIEW_TYPE_NO_RECORD)
                    }
                }
            }
        }
    }

    //在请求状态时
    override fun showLoadingDialog() {
        when (mLoadType) {
            // Only the first load or a retry shows the dialog; refresh and load-more do not.
            0 -> super.showLoadingDialog()
        }
    }

    //停止状态时
    override fun closeLoadingDialog() {
        when (mLoadType) {
            0 -> {
                super.closeLoadingDialog()
                // Hides any earlier error view once a first load or retry finishes.
                common_error_view?.visibility = View.GONE
            }
            1 -> common_refresh?.finishRefresh()
            2 -> common_refresh?.finishLoadmore()
        }
    }

    override fun showError(err: String?) {
        super.showError(err)
        mAdapter?.let {
            // If rows are already shown, a failed refresh or load-more leaves them in place and
            // shows no error view.
            if (it.data?.size == 0) {
                //显示错误界面
                common_error_view?.let {
                    it.showErrorView(ErrorView.ERROR_VIEW_TYPE_ABNORMAL)
                }
            }
        }
    }

    override fun getLoadType(): Int {
        return mLoadType
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_common_list_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
