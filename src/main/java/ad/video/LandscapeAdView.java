/*
 * Landscape card view that shows an app offer's icon, title and description with an action button.
 * The constructor inflates the layout into this frame and caches the four child views; bind then
 * fills them from an AppInfo and sets the click handler.
 */
package ad.video;

import ad.video.sdk.ImageLoader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gs.R;
import com.gs.ad.widget.XCRoundRectImageView;

public final class LandscapeAdView extends FrameLayout {
    public TextView actionView;
    public TextView descView;
    public XCRoundRectImageView iconView;
    public TextView titleView;

    public LandscapeAdView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        View.inflate(context, R.layout.gs_view_land_center_app, this);
        this.iconView = findViewById(R.id.gs_land_icon);
        this.titleView = findViewById(R.id.gs_land_title);
        this.descView = findViewById(R.id.gs_land_des);
        this.actionView = findViewById(R.id.gs_land_action);
    }

    public final void bind(AppInfo appOffer, View.OnClickListener action) {
        // A null offer leaves the text, icon and the previous click listener unchanged.
        if (appOffer == null) return;
        // The icon is loaded by URL through ImageLoader rather than set directly.
        ImageLoader.get(getContext()).load(appOffer.icon).into(iconView);
        titleView.setText(appOffer.name);
        descView.setText(appOffer.description);
        actionView.setOnClickListener(action);
    }
}
