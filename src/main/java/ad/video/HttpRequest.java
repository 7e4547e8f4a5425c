/*
 * Performs one HTTP request and hands its body or failure to the callback. When run is called on a
 * request that is not blocking, it sets blocking and resubmits the same object to the shared pool,
 * creating the pool under its lock on first use. The second run, now on a pool thread, does the
 * network work. Results go through post, which passes them to the SDK's main handler only when a
 * callback is set.
 */
package ad.video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * One HTTP request: method 2 posts body as JSON, 1 is a GET. The callback runs on the main thread.
 */
public class HttpRequest implements Runnable {
    public interface Callback {
        void onSuccess(String body);

        void onFailure(int code, Throwable th);
    }

    public final String url;
    public final int method;
    public JSONObject body;
    public Callback callback;
    public boolean blocking;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Runs the request on this thread when blocking, else on the shared pool.
     */
    @Override
    public final void run() {
        if (!blocking) {
            blocking = true;
            Threads.PoolHolder holder = Threads.poolHolder;
            synchronized (holder.lock) {
                if (holder.pool == null) {
                    holder.pool = holder.create();
                }
            }
            holder.pool.executor.execute(this);
            return;
        }
        // Stays 0 when the failure comes before any status is read, such as a malformed URL or a
        // refused connection, so onFailure then gets 0.
        int code = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any method other than 2 sets nothing, so HttpURLConnection's default GET is used.
            if (method == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    // String.valueOf writes the text "null" when no body was set.
                    out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // A status outside 2xx is a failure with that code.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP status " + code);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            String text = bytes.toString("UTF-8");
            post(() -> callback.onSuccess(text));
        } catch (Throwable th) {
            // Copied into a local because the lambda can only capture an effectively final value.
            int failedCode = code;
            post(() -> callback.onFailure(failedCode, th));
        }
    }

    private void post(Runnable runnable) {
        if (callback != null) {
            AdSdk.getInstance().mainHandler.post(runnable);
        }
    }
}
