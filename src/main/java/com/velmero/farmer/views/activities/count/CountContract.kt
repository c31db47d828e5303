/*
 * Extends the recycler contract so the view supplies the product id to delete and hears of
 * success, while the presenter performs the deletion.
 */
package com.velmero.farmer.views.activities.count

import com.velmero.farmer.data.model.ProductListResponse
import com.velmero.farmer.views.base.BaseRecyclerContract

interface CountContract {


    interface View : BaseRecyclerContract.View<ProductListResponse.Product> {

        fun getProductId():String


        fun delSuccess()

    }


    interface Present : BaseRecyclerContract.Presenter<View> {


      fun delProduct()

    }


}
