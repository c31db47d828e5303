/*
 * Pairs a view that supplies company and bank fields, each possibly null, with a presenter whose
 * checkInfo reports whether those fields pass.
 */
package com.velmero.farmer.views.activities.auth.three

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface ThreeAuthContract {


    interface View : MvpView {

        fun getBankBranch():String?

        fun getBankAccount():String?

        fun getBankName():String?

        fun getCompanyName():String?

    }


    interface Present : MvpPresenter<View> {

        fun checkInfo():Boolean

    }
}
