package ad.video;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TrackingReporter {
    public static volatile TrackingReporter instance;

    /**
     * Returns a new list in which every "[ERRORCODE]" placeholder is replaced by the URL-encoded
     * reason, with null entries dropped. A null or empty list comes back unchanged.
     */
    public static List replaceErrorCode(String str, List list) {
        if (list != null && !list.isEmpty()) {
            try {
                String str2;
                // A null or blank reason substitutes an empty string, so "a?e=[ERRORCODE]" becomes
                // "a?e=".
                if (str != null && str.trim().length() >= 1) {
                    try {
                        str2 = URLEncoder.encode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        str2 = "";
                    }
                } else {
                    str2 = "";
                }
                ArrayList arrayList = new ArrayList();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String str3 = (String) it.next();
                    if (str3 != null) {
                        arrayList.add(str3.replace("[ERRORCODE]", str2));
                    }
                }
                return arrayList;
            } catch (Exception unused) {
                return list;
            }
        }
        return list;
    }

    /**
     * Queues one report task per URL on the shared pool and returns at once; the results are
     * ignored. Null or empty lists queue nothing.
     */
    public static void reportUrls(List list) {
        if (list != null) {
            if (list.size() == 0) {
                return;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                ReportTask reportTask = new ReportTask(new ReportRequest(str), new EmptyListener());
                Threads.PoolHolder holder = Threads.poolHolder;
                // Double-checked locking, so racing callers still create the pool only once.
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

    /**
     * Lazy singleton; the volatile field keeps other threads from seeing a partly built instance.
     */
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
