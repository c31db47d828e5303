/*
 * Carries one page of items plus an end flag as the BaseResponse payload.
 */
package com.velmero.farmer.data.model

/**
 * base paging response
 */
open class BaseListResponse<T> : BaseResponse<BaseListResponse.BaseListInfo<T>>() {
    data class BaseListInfo<A>(val list: List<A>?, val isEnd: Boolean = true)
}
