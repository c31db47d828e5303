// Stand-in for the TakePhoto library (com.jph.takephoto): the outcome of a camera/album call.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    /** The image, or null when none could be had. */
    public TImage getImage() {
        return image;
    }
}
