/*
 * Lets any Context load an image url into an ImageView through ImageLoader.
 */
package com.velmero.farmer.utils

import android.content.Context
import android.widget.ImageView
import com.velmero.farmer.storage.ImageLoader

fun Context.load(url: String?, imageView: ImageView?) = ImageLoader.load(this, url, imageView)
