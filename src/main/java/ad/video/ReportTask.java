/*
 * Runs a ReportRequest as a BaseTask. The request runs on the thread that executes the task, and
 * the report callback is set on the request when the task is built.
 */
package ad.video;

public final class ReportTask extends BaseTask {
    public final ReportRequest request;

    public ReportTask(ReportRequest request, ReportCallback callback) {
        this.request = request;
        request.callback = callback;
    }

    @Override
    public void runTask() {
        request.run();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable th) {
        Logger.log("report: " + th.getMessage());
    }
}
