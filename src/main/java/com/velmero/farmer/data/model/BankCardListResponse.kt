/*
 * Bank card list answer; each Bank row holds id, realName and bankCardNo.
 */
package com.velmero.farmer.data.model

class BankCardListResponse : BaseListResponse<BankCardListResponse.Bank>() {
    class Bank(val id: Long? = null, val realName: String? = null, val bankCardNo: String? = null)
}
