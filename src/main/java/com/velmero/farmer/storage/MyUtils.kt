/*
 * Holds small shared UI and media helpers: a click throttle based on one stored timestamp, a
 * dp-to-pixel conversion, building an APK download address from a version, and extracting a
 * thumbnail frame from a video source.
 */
package com.velmero.farmer.storage

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import wseemann.media.FFmpegMediaMetadataRetriever

object MyUtils {
    private var lastClickTime: Long = 0
    private val MIN_CLICK_DELAY_TIME = 1000

    /**
     * Returns true only when at least 1000 ms have passed since the previous call; the first call
     * returns true because lastClickTime starts at 0. The timestamp updates on every call, so a
     * run of rapid calls keeps returning false.
     */
    fun isFastClick(): Boolean {
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true
        } else {
            flag = false
        }
        lastClickTime = currentClickTime
        return flag
    }


    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun getDownloadApkUrl(context: Context?, version: String?): String {
        // context is not used, and the version is concatenated as it is, so a null version appears
        // as the text "null".
        return "https://appcdn.example/app_flower_farmer_" + version + ".apk"
    }

    fun getVideoBitmap(url: String?): Bitmap? {
        val mFFmpegMediaMetadataRetriever = FFmpegMediaMetadataRetriever()
        var bitmap: Bitmap? = null
        try {
            mFFmpegMediaMetadataRetriever.setDataSource(url)
            bitmap = mFFmpegMediaMetadataRetriever.getFrameAtTime()
            if (null != bitmap) {
                // This asks for the frame at 1,000,000 microseconds with option 2; if no frame
                // comes back, the first frame is kept.
                val zhenBitmap = mFFmpegMediaMetadataRetriever.getFrameAtTime(1000000, 2)
                bitmap = if (null != zhenBitmap) {
                    zhenBitmap
                } else {
                    bitmap
                }
                if (bitmap.width > 640) {
                    // Wide frames are scaled and cropped to 640x480, and the option frees the
                    // larger input bitmap.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 640, 480,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                }
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } finally {
            mFFmpegMediaMetadataRetriever.release()
        }
        return bitmap
    }
}
