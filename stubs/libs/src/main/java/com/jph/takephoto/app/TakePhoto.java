// Stand-in for the TakePhoto library (com.jph.takephoto): the photo helper's interface.
// Camera and album are other apps reached through platform intents; results come back as TResult.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Starts the camera app (ACTION_IMAGE_CAPTURE) writing the photo to {@code outPutUri}. */
    void onPickFromCapture(Uri outPutUri);

    /** Starts the album app (ACTION_PICK, or ACTION_GET_CONTENT when no album app answers) for one image. */
    void onPickFromGallery();

    /** Turns on compression of the picked image; {@code showCompressDialog} is accepted and not used. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    /** Restores the pending capture target and compression settings saved by onSaveInstanceState. */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Turns the camera/album result into a TResult and tells the TakeResultListener. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
