/*
 * Base fragment for MVP screens that builds its presenter and content view once and keeps that
 * view across view recreation. onCreateView calls initView only while no content view exists, then
 * onViewCreated runs initData, so the presenter, layout and extras bundles are set before initData
 * runs. The presenter is attached in initView and detached in onDestroy. An id-to-view cache
 * serves lookups until onDestroyView clears it.
 */
package com.velmero.farmer.views.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmero.farmer.R
import com.velmero.farmer.Router.Navigator
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.widgets.loading.LoadingDialog

/**
 * Fragment基类
 */
abstract class BaseFragment<M : MvpView, T : BasePresenter<M>> : Fragment(), MvpView {

  var mContentView: View? = null
  var mPresenter: T? = null
  val presenter: T? get() = mPresenter
  var mDeliveryData: Bundle? = null
  var mReceiverData: Bundle? = null
  val TAG = javaClass.simpleName
  var mLoadingDialog: LoadingDialog? = null

  private var mViewCache: HashMap<Int, View?>? = null

  @Suppress("UNCHECKED_CAST")
  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // On later calls the retained view is first removed from its old parent, since a view can have
    // only one parent and adding it again while still attached would fail.
    if (mContentView == null) initView(inflater, container, savedInstanceState)
    else (mContentView?.parent as? ViewGroup)?.removeView(mContentView)
    return mContentView
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initData()
  }

  abstract fun getChildPresent(): T?

  abstract fun getLayoutRes(): Int

  @Suppress("UNCHECKED_CAST")
  protected open fun initView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) {
    // The presenter is attached before inflation; the cast to M requires the subclass itself to
    // implement M.
    mPresenter = getChildPresent()
    mPresenter?.attachView(this as M)
    mContentView = inflater?.inflate(getLayoutRes(), container, false)
    // Falls back to an empty Bundle, so mDeliveryData is non-null by the time initData runs.
    mDeliveryData = Navigator.getExtras(activity) ?: Bundle()
    mReceiverData = Bundle()
  }

  override fun getToken(): String? {
    return "Bearer ${SharedPrefs.getValue("token")}"
  }

  protected open fun initData() {}

  override fun onDestroy() {
    super.onDestroy()
    mPresenter?.detachView()
    mLoadingDialog = null
    mDeliveryData?.clear()
  }

  /**
   * Delegates to the host activity, which must be a BaseActivity for this cast to succeed;
   * showToast does the same.
   */
  override fun goToLogin(isGoToMain: Boolean) {
    (activity as BaseActivity<M, T>).goToLogin(isGoToMain)
  }

  override fun showToast(msg: String?) {
    (activity as BaseActivity<M, T>).showToast(msg)
  }

  override fun showLoadingDialog() {
    // The dialog is created lazily and shown only when not already showing, so repeated calls do
    // not stack dialogs.
    if (mLoadingDialog == null)
      mLoadingDialog = LoadingDialog(activity)
    mLoadingDialog?.let { if (!it.isShowing) it.show() }
  }

  override fun closeLoadingDialog() {
    mLoadingDialog?.let { if (it.isShowing) it.dismiss() }
  }

  override fun showError(err: String?) {
    showToast(err)
  }

  fun setTitle(title: String) {
    findViewById(R.id.title_text)?.let {
      (it as TextView).text = title
    }
  }

  fun setRightText(text: String) {
    findViewById(R.id.right_txt)?.visibility = View.VISIBLE
    (findViewById(R.id.right_txt) as TextView?)?.text = text
    findViewById(R.id.right_txt)?.setOnClickListener { onRightClick() }
  }

  open fun onRightClick() {

  }

  // Looks up views under the fragment's root view and caches them by id
  fun findViewById(id: Int): View? {
    // A missing id is stored as null, which reads back the same as a miss, so it is searched for
    // again on each call.
    if (mViewCache == null) mViewCache = HashMap()
    var view = mViewCache?.get(id)
    if (view == null) {
      val root = this.view ?: return null
      view = root.findViewById(id)
      mViewCache?.put(id, view)
    }
    return view
  }

  open fun clearViewCache() {
    mViewCache?.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The cache is emptied along with the view, so later lookups search the current root again.
    clearViewCache()
  }
}
