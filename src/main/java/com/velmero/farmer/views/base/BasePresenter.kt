/*
 * Base presenter that holds the attached view, collects Rx subscriptions in one
 * CompositeDisposable and sorts server responses. Subclasses subscribe, register the subscription
 * with addDisposable and pass each result to checkCode. checkCode sends successes to dealResult
 * and code "4001" to the login screen. Other codes go to doOtherResult or to an error message.
 * detachView disposes the subscriptions and drops the view.
 */
package com.velmero.farmer.views.base

import com.velmero.farmer.Constants
import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : MvpView>(protected val repository: AppRepository,
                                      protected val mainScheduler: Scheduler,
                                      protected val ioScheduler: Scheduler) : MvpPresenter<T> {
    /**
     * Null until attachView and after detachView; every view call here goes through ?. or let, so
     * calls made while detached are skipped.
     */
    protected var view: T? = null
        private set

    protected val mView: T? get() = view
    protected val mvpView: T? get() = view

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(mvpView: T) {
        this.view = mvpView
    }

    override fun detachView() {
        compositeDisposable.dispose()
        compositeDisposable.clear()
        this.view = null
    }

    override val params: MutableMap<String, String?>
        get() = HashMap()

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Does nothing when no view is attached. closeLoading only affects the success path, since
     * showDefaultError always hides loading. With isSpecail, unmatched codes go to doOtherResult
     * and no message is shown.
     */
    fun checkCode(response: BaseResponse<*>, closeLoading: Boolean = true, isSpecail: Boolean = false) {
        view?.let { currentView ->
            when (response.status) {
                Constants.ResponseCode.SUCCESS -> {
                    if (closeLoading) {
                        currentView.hideLoading()
                    }
                    dealResult(response)
                }
                "4001" -> {
                    showDefaultError("token已失效，请重新登录")
                    view?.goToLogin(false)
                }
                else -> if (isSpecail) {
                    doOtherResult(response)
                } else {
                    // Falls back to the default network text when the response carries no message.
                    showDefaultError(response.message ?: "当前网络不可用，请检查网络设置")
                }
            }
        }
    }

    // Invokes a no-argument method of this presenter by its name.
    private fun doRefreshMethod(s: String) {
        this.javaClass.getDeclaredMethod(s).invoke(this)
    }

    open fun doOtherResult(response: BaseResponse<*>) {
    }

    open fun dealResult(response: BaseResponse<*>) {

    }

    fun showDefaultError(error: String = "当前网络不可用，请检查网络设置") {
        view?.let {
            it.hideLoading()
            it.showError(error)
        }
    }

}
