/*
 * Base list activity that wires a shared layout's RecyclerView, SmartRefreshLayout and ErrorView
 * to a BaseRecyclerPresent and shows the pages it returns. Each trigger records mLoadType before
 * asking the presenter to load: 0 for the first load or an error-view retry, 1 for
 * pull-to-refresh, and 2 for load-more. The presenter can read this value through getLoadType.
 * showResult, the loading hooks and error handling all branch on it, so it must be set before
 * every onLoadData call.
 */
package com.velmero.farmer.views.base

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmero.farmer.R
import com.velmero.farmer.data.model.BaseListResponse
import com.velmero.farmer.views.widgets.ErrorView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 带有跳转的Base RecyclerView
 */
abstract class BaseRecyclerActivity<T, C : BaseListResponse<T>, M : BaseRecyclerContract.View<T>, B : BaseRecyclerPresent<T, C, M>>
  : BackBaseActivity<M, B>(), BaseRecyclerContract.View<T> {

  var mDatas: MutableList<T>? = null
  var mAdapter: BaseQuickAdapter<T, BaseViewHolder>? = null
  var mLoadType = 0

  override fun initData() {
    super.initData()
    mDatas = mutableListOf()
    (findCachedView(R.id.common_recycler) as RecyclerView?)?.layoutManager = getChildLayoutManager()
    mAdapter = getChildAdapter()
    (findCachedView(R.id.common_recycler) as RecyclerView?)?.adapter = mAdapter
    (findCachedView(R.id.common_refresh) as SmartRefreshLayout?)?.setOnRefreshListener {
      mLoadType = 1
      mPresenter?.onLoadData()
    }
    (findCachedView(R.id.common_refresh) as SmartRefreshLayout?)?.setOnLoadmoreListener {
      mLoadType = 2
      mPresenter?.onLoadData()
    }
    (findCachedView(R.id.common_error_view) as ErrorView?)?.setOnClickListener {
      mLoadType = 0
      mPresenter?.onLoadData()
    }

    // The initial load runs with mLoadType still 0, after all listeners are in place.
    mPresenter?.onLoadData()
  }

  override fun showResult(data: MutableList<T>?, isEnd: Boolean) {
    if (isEnd) {
      (findCachedView(R.id.common_refresh) as SmartRefreshLayout?)?.finishLoadmore(0, true, true)
    }
    // The first load and a refresh replace the list, so a page of 10 shown after 30 items leaves
    // 10; load-more appends instead, giving 40.
    if (mLoadType != 2) {
      mAdapter?.setNewData(data)
      if (data?.size == 0) (findCachedView(R.id.common_error_view) as ErrorView?)?.showErrorView(ErrorView.ERROR_VIEW_TYPE_NO_RECORD)
    } else {
      data?.let { mAdapter?.addData(it) }
    }
  }

  override fun showLoadingDialog() {
    // Only the first load or a retry uses the dialog; refresh and load-more rely on the refresh
    // layout's own indicators, which closeLoadingDialog finishes.
    when (mLoadType) {
      0 -> super.showLoadingDialog()
    }
  }

  override fun closeLoadingDialog() {
    when (mLoadType) {
      0 -> {
        super.closeLoadingDialog()
        (findCachedView(R.id.common_error_view) as ErrorView?)?.visibility = View.GONE
      }
      1 -> (findCachedView(R.id.common_refresh) as SmartRefreshLayout?)?.finishRefresh()
      2 -> (findCachedView(R.id.common_refresh) as SmartRefreshLayout?)?.finishLoadmore()
    }
  }

  override fun showError(err: String?) {
    super.showError(err)
    // The error view only replaces an empty list, so a failed refresh over existing items just
    // shows the toast.
    if (mAdapter?.data?.size == 0) (findCachedView(R.id.common_error_view) as ErrorView?)?.showErrorView(ErrorView.ERROR_VIEW_TYPE_ABNORMAL)
  }

  override fun getLoadType() = mLoadType

  private var mViewCache: HashMap<Int, View?>? = null

  override fun getLayoutID() = R.layout.activity_common_list_layout

  /**
   * Works like the fragment's id cache, but resolves against the activity; ids that are not found
   * are looked up again on each call.
   */
  override fun findCachedView(id: Int): View? {
    if (mViewCache == null) mViewCache = HashMap()
    var view = mViewCache?.get(id)
    if (view == null) {
      view = findViewById(id)
      mViewCache?.put(id, view)
    }
    return view
  }

  override fun clearViewCache() {
    mViewCache?.clear()
  }

  abstract fun getChildLayoutManager(): RecyclerView.LayoutManager

  abstract fun getChildAdapter(): BaseQuickAdapter<T, BaseViewHolder>

}
