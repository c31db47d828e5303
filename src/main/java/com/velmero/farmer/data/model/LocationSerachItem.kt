package com.velmero.farmer.data.model

import com.amap.api.services.core.PoiItem

/** A place row of the location list; isSelect marks the chosen one. */
class LocationSerachItem(val poiItem: PoiItem?, var isSelect: Boolean = false)
