package com.velmero.farmer.views.activities.scan

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface ScanContract {
    interface View : MvpView {
        /** The cart: shop groups (collapsed) holding their products. */
        fun showProductList(list: MutableList<MultiItemEntity>)
        /**
         * The strings the order answer carried, or null.
         */
        fun showPlaceOrderSuccess(orders: List<String>?)
        /**
         * The scanned code that queryProduct sends.
         */
        fun getScanResult(): String?
        /** The selected products as the PayProductListInfo list in JSON. */
        fun getJsonData(): String
        /**
         * True when the cart holds nothing to show.
         */
        fun refreshEmpty(show: Boolean)
    }

    interface Present : MvpPresenter<View> {
        fun queryProduct()
        fun placeOrder()
    }
}
