package com.velmero.farmer.views.base

/**
 * Component responsible reacting to user actions and updating the UI accordingly.
 */
interface MvpPresenter<in V : MvpView> {

    /**
     * Binds the view to this presenter.
     */

    fun attachView(mvpView: V)

    /**
     * Releases the view and any pending work of this presenter.
     */

    fun detachView()

    /**
     * Extra request arguments; BasePresenter returns a new empty map on every read, so writes to
     * it are lost.
     */
    val params: Map<String, String?>
}
