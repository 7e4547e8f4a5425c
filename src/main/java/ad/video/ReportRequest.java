package ad.video;

/**
 * A GET of one tracking URL, on the calling thread.
 */
public final class ReportRequest extends HttpRequest {
    public ReportRequest(String url) {
        super(url, 1);
        this.blocking = true;
    }
}
