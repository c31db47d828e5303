package com.velmero.farmer.views.activities.auth.end

import com.velmero.farmer.data.model.AuthInfo
import com.velmero.farmer.data.model.ProductSubsidiaryResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

/**
 * Defines the two sides of the final authentication step: the screen supplies AuthInfo and shows
 * results, and the presenter loads categories and submits.
 */
interface EndAuthContract {
    interface View: MvpView {
        fun showDatas(categorys: List<ProductSubsidiaryResponse.Category>?)
        fun getAuthInfo(): AuthInfo?
        fun showSuccess()
    }
    /**
     * getDatas should lead to View.showDatas, and commitAuth reads View.getAuthInfo.
     */
    interface Present: MvpPresenter<View> {
        fun getDatas()
        fun commitAuth()
    }
}
