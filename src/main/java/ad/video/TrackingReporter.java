/*
 * Fires tracking URLs as background requests and fills error reasons into them. replaceErrorCode
 * prepares error URLs by inserting a URL-encoded reason, and reportUrls sends each URL as its own
 * ReportTask with an EmptyListener on the shared thread pool, creating that pool on first use. A
 * lazily created singleton instance is also kept.
 */
package ad.video;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TrackingReporter {
    public static volatile TrackingReporter instance;

    /**
     * Returns a new list in which each [ERRORCODE] is replaced by the UTF-8 URL-encoded reason and
     * null entries are dropped; e.g. reason "no fill" gives "no+fill". A null or blank reason
     * inserts empty text, while a null or empty list, or any exception, returns the input list
     * itself.
     */
    public static List replaceErrorCode(String reason, List list) {
        if (list != null && !list.isEmpty()) {
            try {
                String encodedReason;
                if (reason != null && reason.trim().length() >= 1) {
                    try {
                        encodedReason = URLEncoder.encode(reason, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        encodedReason = "";
                    }
                } else {
                    encodedReason = "";
                }
                ArrayList arrayList = new ArrayList();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String url = (String) it.next();
                    if (url != null) {
                        arrayList.add(url.replace("[ERRORCODE]", encodedReason));
                    }
                }
                return arrayList;
            } catch (Exception unused) {
                return list;
            }
        }
        return list;
    }

    public static void reportUrls(List list) {
        if (list != null) {
            // A null or empty list sends nothing; otherwise each entry gets its own task, so three
            // URLs queue three requests.
            if (list.size() == 0) {
                return;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String url = (String) it.next();
                ReportTask reportTask = new ReportTask(new ReportRequest(url), new EmptyListener());
                Threads.PoolHolder holder = Threads.poolHolder;
                // Double-checked creation under the holder's lock makes concurrent first callers
                // share a single pool.
                if (holder.pool == null) {
                    synchronized (holder.lock) {
                        if (holder.pool == null) {
                            holder.pool = holder.create();
                        }
                    }
                }
                holder.pool.executor.execute(reportTask);
            }
        }
    }

    public static TrackingReporter getInstance() {
        if (instance == null) {
            synchronized (TrackingReporter.class) {
                if (instance == null) {
                    instance = new TrackingReporter();
                }
            }
        }
        return instance;
    }
}
