/*
 * User info answer; ID comes as a Long, while balance and approvalStatus come as strings.
 */
package com.velmero.farmer.data.model

class UserResponse : BaseResponse<UserResponse.UserInfo>() {
    /** approvalStatus: "1" under review, "2" approved, anything else not authenticated. */
    class UserInfo(val ID: Long? = null, val nikeName: String? = null, val loginName: String? = null,
                   val avatar: String? = null, val birthday: String? = null,
                   val approvalStatus: String? = null, val balance: String? = null)
}
