/*
 * Contract for paged list screens: the presenter loads on request, while the view reports its load
 * type and receives each page.
 */
package com.velmero.farmer.views.base

interface BaseRecyclerContract {
    interface Presenter<in T : View<*>> : MvpPresenter<T> {
        fun onLoadData()
    }

    interface View<T> : MvpView {
        /**
         * 加载结果
         */
        fun showResult(data: MutableList<T>?, isEnd: Boolean)


        fun getLoadType(): Int
    }
}
