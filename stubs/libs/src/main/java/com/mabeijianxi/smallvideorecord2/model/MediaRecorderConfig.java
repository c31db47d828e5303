// Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2): recording settings, an intent
// extra to the recording screen, which reads only the longest recording time.
package com.mabeijianxi.smallvideorecord2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaRecorderConfig implements Parcelable {
    private final int recordTimeMax;

    MediaRecorderConfig(int recordTimeMax) {
        this.recordTimeMax = recordTimeMax;
    }

    /** Longest recording in ms. */
    public int getRecordTimeMax() {
        return recordTimeMax;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordTimeMax);
    }

    public static final Creator<MediaRecorderConfig> CREATOR = new Creator<MediaRecorderConfig>() {
        @Override
        public MediaRecorderConfig createFromParcel(Parcel in) {
            return new MediaRecorderConfig(in.readInt());
        }

        @Override
        public MediaRecorderConfig[] newArray(int size) {
            return new MediaRecorderConfig[size];
        }
    };

    /** Builder (spelled as the callers spell it); settings nothing reads are not kept. */
    public static class Buidler {
        private int recordTimeMax = 10000;

        public Buidler fullScreen(boolean fullScreen) {
            return this;
        }

        public Buidler smallVideoWidth(int width) {
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            return this;
        }

        public Buidler recordTimeMax(int millis) {
            recordTimeMax = millis;
            return this;
        }

        public Buidler recordTimeMin(int millis) {
            return this;
        }

        public Buidler maxFrameRate(int fps) {
            return this;
        }

        public Buidler videoBitrate(int bitsPerSecond) {
            return this;
        }

        public Buidler captureThumbnailsTime(int second) {
            return this;
        }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(recordTimeMax);
        }
    }
}
