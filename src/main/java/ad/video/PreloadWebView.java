package ad.video;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ad.video.sdk.ChoiceClickHandler;

/**
 * A WebView that loads an HTML ad ahead of showing and passes its page events to eventSink.
 */
public final class PreloadWebView extends WebView {
    public volatile boolean loadFailed;
    public AdEventSink eventSink;

    public PreloadWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (eventSink != null) {
                    eventSink.onReady();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                if (eventSink != null) {
                    eventSink.onError(description);
                }
            }

            /**
             * A link the page opens goes outside the app and counts as a click on this view.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ChoiceClickHandler.openLink(getContext(), url);
                performClick();
                return true;
            }
        });
    }
}
