package com.velmero.farmer.data.model

import java.io.Serializable

/** What the preview screen shows of a product. */
class ScanGoodsInfo(val name: String? = null, val price: String? = null, val specialPrice: String? = null,
                    val fullDescription: String? = null, val color: String? = null,
                    val pictures: ArrayList<String>? = null) : Serializable
