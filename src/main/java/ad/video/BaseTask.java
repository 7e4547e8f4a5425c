/*
 * Runs runTask and then onComplete, and sends a Throwable from either one to onError.
 */
package ad.video;

public abstract class BaseTask implements Runnable {
    @Override
    public final void run() {
        try {
            runTask();
            onComplete();
        } catch (Throwable th) {
            onError(th);
        }
    }

    public abstract void runTask();

    public abstract void onComplete();

    public abstract void onError(Throwable th);
}
