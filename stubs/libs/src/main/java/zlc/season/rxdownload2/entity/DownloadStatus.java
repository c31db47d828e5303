// Stand-in for RxDownload (zlc.season.rxdownload2): progress of one download.
package zlc.season.rxdownload2.entity;

public class DownloadStatus {
    private final long total, done;

    public DownloadStatus(long totalSize, long downloadSize) {
        total = totalSize;
        done = downloadSize;
    }

    /** Total bytes (-1: unknown). */
    public long getTotalSize() {
        return total;
    }

    /** Bytes downloaded so far. */
    public long getDownloadSize() {
        return done;
    }
}
