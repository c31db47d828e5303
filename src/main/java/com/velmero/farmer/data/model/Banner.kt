/*
 * A banner entry whose only field is bannerUrl.
 */
package com.velmero.farmer.data.model

class Banner(val bannerUrl: String = "")
