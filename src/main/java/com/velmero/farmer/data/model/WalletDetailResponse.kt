/*
 * Wallet change list answer; each ChangeDetail holds scoreType, value, remark and createTime
 * strings.
 */
package com.velmero.farmer.data.model

class WalletDetailResponse : BaseListResponse<WalletDetailResponse.ChangeDetail>() {
    /** scoreType "1" is money in, "2" money out. */
    class ChangeDetail(val scoreType: String? = null, val value: String? = null,
                       val remark: String? = null, val createTime: String? = null)
}
