// Stand-in for the TakePhoto library (com.jph.takephoto): the outcome of a camera/album call.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
