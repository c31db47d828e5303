package com.velmero.farmer.views.activities.goods.video

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.MediaController
import android.widget.VideoView

/** Plays the video at the `path` extra (a file or a url). */
class VideoPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val player = VideoView(this)
        setContentView(player)
        // The controller gives pause and seek; VideoView begins playing once the source is ready.
        player.setMediaController(MediaController(this))
        player.setVideoPath(intent.getStringExtra("path"))
        player.start()
    }
}
