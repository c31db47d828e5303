/*
 * Both entry points first enable compression on the TakePhoto instance, then start the capture or
 * the gallery pick; nothing happens when takePhoto is null.
 */
package com.velmero.farmer.storage

import android.net.Uri
import android.os.Environment
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.compress.CompressConfig
import java.io.File

/**
 * Takes a photo or picks one from the album through TakePhoto; photos larger than sizeKb are
 * compressed.
 */
object CameraUtils {
    /**
     * sizeKb is turned into bytes, so 300 gives 307200; the pixel limit is set to 1280.
     */
    private fun compress(takePhoto: TakePhoto?, sizeKb: Int) =
            takePhoto?.onEnableCompress(CompressConfig.Builder().setMaxSize(sizeKb * 1024).setMaxPixel(1280).create(), false)

    fun openCamera(takePhoto: TakePhoto?, sizeKb: Int) {
        // Each shot gets a new file, stamped with the current milliseconds, under temp on external
        // storage.
        val file = File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        file.parentFile.mkdirs()
        compress(takePhoto, sizeKb)
        takePhoto?.onPickFromCapture(Uri.fromFile(file))
    }

    fun openAlbum(takePhoto: TakePhoto?, sizeKb: Int) {
        compress(takePhoto, sizeKb)
        takePhoto?.onPickFromGallery()
    }
}
