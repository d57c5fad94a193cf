/*
 * Stand-in for Android's android.app.DownloadManager: enqueue really downloads the file in the
 * background (through the lormerex.http.base redirect of the stand-in http module) to its place on
 * external storage, and query reports its progress with Android's columns and status values.
 */
package android.app;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import com.stardust.lormerex.Http;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_STATUS = "status";
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static class Request {
        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;

        private final Uri uri;
        private File destination;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            destination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return this;
        }

        /** Roaming, metering, notifications and the MIME type change nothing off the phone. */
        public Request setAllowedOverRoaming(boolean allowed) {
            return this;
        }

        public Request setAllowedOverMetered(boolean allowed) {
            return this;
        }

        public Request setNotificationVisibility(int visibility) {
            return this;
        }

        public Request setMimeType(String mimeType) {
            return this;
        }
    }

    public static class Query {
        private long id = -1;

        public Query setFilterById(long id) {
            this.id = id;
            return this;
        }
    }

    /** One enqueued download: bytes so far, total size (-1 until known) and status. */
    private static final class Download {
        volatile long bytes;
        volatile long total = -1;
        volatile int status = STATUS_PENDING;
    }

    private final AtomicLong lastId = new AtomicLong();
    private final Map<Long, Download> downloads = new ConcurrentHashMap<>();

    public long enqueue(Request request) {
        long id = lastId.incrementAndGet();
        Download download = new Download();
        downloads.put(id, download);
        // The download runs on a daemon thread in this JVM, whereas Android hands it to a system
        // download service outside the app.
        Thread thread = new Thread(() -> {
            try {
                URLConnection connection = Http.redirect(request.uri.toString()).openConnection();
                download.status = STATUS_RUNNING;
                download.total = connection.getContentLengthLong();
                Files.createDirectories(request.destination.getParentFile().toPath());
                try (InputStream in = connection.getInputStream();
                     OutputStream out = Files.newOutputStream(request.destination.toPath())) {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        download.bytes += n;
                    }
                }
                download.total = download.bytes;
                download.status = STATUS_SUCCESSFUL;
            } catch (Exception e) {
                // Only the status records a failure; this stub keeps no reason column, unlike
                // Android's COLUMN_REASON.
                download.status = STATUS_FAILED;
            }
        }, "download " + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    public Cursor query(Query query) {
        // A query without setFilterById looks up id -1 and gets no row, whereas Android then lists
        // every download.
        Download download = downloads.get(query.id);
        return new Cursor(new String[] {COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS},
                download == null ? null : new Object[] {download.bytes, download.total, download.status});
    }
}
