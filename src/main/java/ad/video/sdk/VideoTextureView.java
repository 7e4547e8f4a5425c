package ad.video.sdk;

import android.content.Context;
import android.view.TextureView;

/**
 * The surface GSVideoPlayer plays on.
 */
public class VideoTextureView extends TextureView {
    public VideoTextureView(Context context) {
        super(context);
    }
}
