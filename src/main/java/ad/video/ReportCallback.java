package ad.video;

/**
 * The result of a tracking request; both bodies are empty by default.
 */
public interface ReportCallback extends HttpRequest.Callback {
    @Override
    default void onSuccess(String body) {
    }

    @Override
    default void onFailure(int code, Throwable th) {
    }
}
