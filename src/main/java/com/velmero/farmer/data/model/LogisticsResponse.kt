/*
 * Logistics list answer; each LogisticsInfo row carries name, mainLine, transferSite, shift, phone
 * and chargerate, all nullable strings.
 */
package com.velmero.farmer.data.model

class LogisticsResponse : BaseListResponse<LogisticsResponse.LogisticsInfo>() {
    class LogisticsInfo(val name: String? = null, val mainLine: String? = null, val transferSite: String? = null,
                        val shift: String? = null, val phone: String? = null, val chargerate: String? = null)
}
