package com.velmero.farmer.views.base

/**
 * What every screen offers its presenter; BaseActivity and BaseFragment implement it.
 */
interface MvpView {
    fun showToast(msg: String?)

    fun showError(err: String?)

    fun showLoadingDialog()

    fun closeLoadingDialog()

    fun goToLogin(isGoToMain: Boolean)

    /**
     * Presenters pass this token with each request.
     */
    fun getToken(): String?

    fun showLoading() = showLoadingDialog()

    /**
     * Default that keeps hideLoading paired with showLoading.
     */
    fun hideLoading() = closeLoadingDialog()
}
