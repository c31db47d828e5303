package com.velmero.farmer.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.velmero.farmer.application.MyApplication
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors

/**
 * Loads an image from a URL (through the app's HTTP client) or a file into an ImageView, off the
 * main thread; radius is accepted for the callers that give one. The view's tag holds its latest
 * request, so a load that finishes after a newer one (or a clear) is dropped.
 */
object ImageLoader {
    /**
     * A single worker thread runs the loads one after another, in the order they were requested.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun loadImage(context: Context?, url: String?, imageView: ImageView?) = load(context, url, imageView)

    /**
     * radius is not used; the image is shown as loaded.
     */
    fun loadImage(context: Context?, url: String?, radius: Int, imageView: ImageView?) = load(context, url, imageView)

    fun loadImage(context: Context?, file: File, imageView: ImageView?) = show(imageView) { BitmapFactory.decodeFile(file.path) }

    fun load(context: Context?, url: String?, radius: Int, imageView: ImageView?) = load(context, url, imageView)

    fun load(context: Context?, url: String?, imageView: ImageView?) {
        if (url.isNullOrEmpty()) return
        // Anything not starting with http is treated as a local file path.
        if (!url.startsWith("http")) return loadImage(context, File(url), imageView)
        show(imageView) {
            // With no client or no body the result is null, and the view is left unchanged.
            MyApplication.globalOkHttpClient?.newCall(Request.Builder().url(url).build())?.execute()?.use {
                it.body()?.byteStream()?.let { stream -> BitmapFactory.decodeStream(stream) }
            }
        }
    }

    /** Clears the view for a row with no picture; this counts as its latest request. */
    fun clear(imageView: ImageView?) {
        imageView?.tag = null
        // Resource 0 removes the current image.
        imageView?.setImageResource(0)
    }

    private fun show(imageView: ImageView?, decode: () -> Bitmap?) {
        if (imageView == null) return
        // Each request gets a fresh object, compared by identity in the post, so only the view's
        // latest request can set a bitmap.
        val request = Any()
        imageView.tag = request
        executor.execute {
            // A failed fetch or decode is dropped and the view keeps what it shows.
            val bitmap = try {
                decode()
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) main.post { if (imageView.tag === request) imageView.setImageBitmap(bitmap) }
        }
    }
}
