/*
 * The presenter pulls the edited text through getAddress and reports success back through
 * showSuccess.
 */
package com.velmero.farmer.views.activities.person.address

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface AddressContract {

    interface View : MvpView {
        fun showSuccess()
        fun getAddress():String?
    }

    interface Present : MvpPresenter<View> {
        fun changeAddress()
    }

}
