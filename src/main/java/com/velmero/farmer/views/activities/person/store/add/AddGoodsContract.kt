/*
 * Empty view and presenter interfaces that link AddGoodsActivity to AddGoodsPresent.
 */
package com.velmero.farmer.views.activities.person.store.add

import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface AddGoodsContract {

    interface View: MvpView{

    }

    interface Present:MvpPresenter<View>{
    }
}
