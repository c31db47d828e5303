/*
 * Opens the system video camera at once, writing into a timestamped mp4, and when it returns with
 * a non-empty file, saves a JPEG frame beside it and answers with both paths. Any other outcome
 * finishes with no result set.
 */
package com.velmero.farmer.views.activities.goods.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import com.mabeijianxi.smallvideorecord2.JianXiCamera
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig
import com.velmero.farmer.storage.MyUtils
import java.io.File

/**
 * Records a clip with the camera app into the small-video folder; answers video_uri and video_screenshot.
 */
class MediaRecorderActivity : AppCompatActivity() {
    private var video: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = intent.getParcelableExtra<MediaRecorderConfig>("media_recorder_config_key")
        // Uses the recorder library's cache folder, falling back to a folder on external storage,
        // and creates it if needed.
        val dir = File(JianXiCamera.getVideoCachePath() ?: Environment.getExternalStorageDirectory().path + "/mabeijianxi/").apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}.mp4")
        video = file
        startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, (config?.recordTimeMax ?: 10000) / 1000)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = video
        // The request code is not checked; an empty file counts as no recording.
        if (resultCode == Activity.RESULT_OK && file != null && file.length() > 0) {
            val shot = File(file.path.removeSuffix(".mp4") + ".jpg")
            // Quality 80; if no frame can be taken, no JPEG is written but its path is still
            // returned.
            MyUtils.getVideoBitmap(file.path)?.let { bitmap -> shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) } }
            setResult(Activity.RESULT_OK, Intent().putExtra("video_uri", file.path).putExtra("video_screenshot", shot.path))
        }
        finish()
    }
}
