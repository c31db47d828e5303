package com.velmero.farmer.storage

import android.content.Context
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader as BannerLoader

/**
 * Shows a banner page's image from its url.
 */
class BannerImageLoader : BannerLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // A null path loads nothing; any other path object is loaded through its toString.
        ImageLoader.load(context, path?.toString(), imageView)
    }
}
