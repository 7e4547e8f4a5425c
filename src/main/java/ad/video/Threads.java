/*
 * Creates the shared executor lazily and starts the init handler thread. Callers create the pool
 * inside PoolHolder.lock and then use it outside the lock, and the volatile field makes the new
 * pool visible to them. ensureInitialized is synchronized, so only one handler thread is started.
 */
package ad.video;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: a pool for requests and reports, and one handler thread for the
 * init request.
 */
public final class Threads {
    public static final PoolHolder poolHolder = new PoolHolder();
    public static volatile Handler handler;

    public static final class Pool {
        /**
         * A cached pool starts a thread for each concurrent task and reuses threads that are idle.
         */
        public final ExecutorService executor = Executors.newCachedThreadPool();
    }

    public static final class PoolHolder {
        public volatile Pool pool;
        public final Object lock = new Object();

        public Pool create() {
            return new Pool();
        }
    }

    public static synchronized void ensureInitialized() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("AdM_handler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
