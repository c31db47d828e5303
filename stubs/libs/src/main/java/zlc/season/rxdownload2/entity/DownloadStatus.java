// Stand-in for RxDownload (zlc.season.rxdownload2, obfuscated members kept): progress of one download.
package zlc.season.rxdownload2.entity;

public class DownloadStatus {
    private final long totalSize;
    private final long downloadSize;

    public DownloadStatus(long totalSize, long downloadSize) {
        this.totalSize = totalSize;
        this.downloadSize = downloadSize;
    }

    /** Total size in bytes (-1 when the server does not say). */
    public long a() {
        return totalSize;
    }

    /** Bytes downloaded so far. */
    public long b() {
        return downloadSize;
    }
}
