/*
 * Declares append and replace operations for an adapter's item list.
 */
package com.velmero.mall.views.base

interface BaseAdapterInterface<T> {
    fun concatItems(items: MutableList<T>?)
    fun refreshItems(items: MutableList<T>?)
}
