/*
 * A name paired with a selection flag that starts out false.
 */
package com.velmero.farmer.data.model

class Label(val name: String?, var isSelected: Boolean = false)
