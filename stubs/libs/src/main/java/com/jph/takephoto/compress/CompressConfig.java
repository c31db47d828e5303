// Stand-in for the TakePhoto library (com.jph.takephoto): compression limits for a picked image
// (size in bytes, longest side in pixels); TakePhotoImpl re-encodes JPEG to meet them.
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    private int maxSize;
    private int maxPixel;

    private CompressConfig() {
    }

    /** Largest file size in bytes; 0 means no size limit. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest width or height in pixels; 0 means no pixel limit. */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSizeBytes) {
            config.maxSize = maxSizeBytes;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
