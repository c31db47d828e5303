/*
 * Fixes the generic recycler view and presenter contracts to ChangeDetail rows, without adding any
 * members.
 */
package com.velmero.farmer.views.activities.person.wallet.detail

import com.velmero.farmer.data.model.WalletDetailResponse
import com.velmero.farmer.views.base.BaseRecyclerContract

interface WalletDetailContract {
    interface View: BaseRecyclerContract.View<WalletDetailResponse.ChangeDetail>
    interface Present: BaseRecyclerContract.Presenter<View>
}
