/*
 * A one-shot init loader. startLoading posts a TaskRunner request and a 7-second timeout onto
 * Threads.handler. Whichever finishes first sets result, falling back to "unknown", and calls each
 * registered listener under lock. The timeout acts only if result is still null.
 */
package ad.video;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public final class InitTask
{
    public String result;
    public final Object lock = new Object();
    public static final InitTask instance = new InitTask();
    public final ArrayList<Listener> listeners = new ArrayList();

    public interface Listener
    {
        void onDone();
    }

    public InitTask()
    {
    }

    public final void startLoading(final Context context){
        // Threads.handler is used right after ensureInitialized on both posts.
        Threads.ensureInitialized();
        Threads.handler.post(() -> TaskRunner.request(context, this::finish));
        //Time Out
        Threads.ensureInitialized();
        Threads.handler.postDelayed(this::finishOnTimeout, 7000L);
    }

    private void finish(String result) {
        if (TextUtils.isEmpty(result)){
            // An empty or null result is stored as "unknown", so the later timeout check sees a
            // non-null value.
            result = "unknown";
        }
        this.result = result;
        synchronized (this.lock) {
            for (Listener listener: this.listeners) {
                listener.onDone();
            }
            // The list is cleared after notifying, so a listener is not called again by a later
            // completion.
            this.listeners.clear();
        }
    }

    private void finishOnTimeout() {
        //Time Out!
        if (this.result == null){
            this.result = "unknown";
            synchronized (this.lock) {
                for (Listener listener: this.listeners) {
                    listener.onDone();
                }
                this.listeners.clear();
            }
        }
    }
}
