/*
 * An answer whose data is the list of Banner entries.
 */
package com.velmero.farmer.data.model

class BannerResponse : BaseResponse<List<Banner>>()
