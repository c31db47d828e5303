package com.velmero.farmer.data.model

import java.io.Serializable

/**
 * What the merchant enters across the auth steps; carried from step to step as the "info" extra.
 */
class AuthInfo : Serializable {
    /**
     * Every field starts null, so a later step must allow for any of them being unset.
     */
    var realName: String? = null
    var idCard: String? = null
    var idFrontKey: String? = null
    var idBackKey: String? = null
    var licence: String? = null
    var companyName: String? = null
    var bankName: String? = null
    var bankBranch: String? = null
    var bankAccount: String? = null
    var shopName: String? = null
    var mainCategory: String? = null
    var address: String? = null
    var cityCode: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
