// Stand-in for the TakePhoto library (com.jph.takephoto): compression limits of a picked image
// (file size in bytes, longest side in pixels).
package com.jph.takephoto.compress;

public class CompressConfig {
    private int maxSize, maxPixel;

    public int getMaxSize() {
        return maxSize;
    }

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
