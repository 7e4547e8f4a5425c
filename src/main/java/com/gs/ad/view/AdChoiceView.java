package com.gs.ad.view;

import ad.video.sdk.ChoiceCallback;
import ad.video.sdk.ChoiceClickHandler;
import ad.video.sdk.ChoiceInfo;
import ad.video.sdk.ImageLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdChoiceView extends FrameLayout {
    public AdChoiceView(Context context) {
        this(context, null);
    }

    public AdChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Replaces any earlier image with a new ImageView sized from the info's dp width and height,
     * loads its image, and makes the whole view open clickUrl on tap. The callback must be a
     * ChoiceHolder or the cast fails.
     */
    public final void bindAd(ChoiceCallback choiceCallback) {
        removeAllViews();
        ImageView imageView = new ImageView(getContext());
        Context context = getContext();
        // Converts dp to px with rounding: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        int width = (int) ((((ChoiceHolder) choiceCallback).info.width * context.getResources().getDisplayMetrics().density) + 0.5f);
        addView(imageView, width, (int) ((((ChoiceHolder) choiceCallback).info.height * context.getResources().getDisplayMetrics().density) + 0.5f));
        ImageLoader.get(getContext()).load(((ChoiceHolder) choiceCallback).info.imageUrl.replaceAll(" ", "").replaceFirst("http://", "https://")).into(imageView);
        setOnClickListener(view -> onAdClicked(choiceCallback, view));
    }

    private void onAdClicked(ChoiceCallback choiceCallback, View view) {
        ChoiceClickHandler.openLink(getContext(), ((ChoiceHolder) choiceCallback).info.clickUrl);
    }

    private void setAdChoiceCallBack(ChoiceCallback choiceCallback) {
        if (null != choiceCallback) {
            bindAd(choiceCallback);
        }
    }

    public void setChoiceView(ChoiceInfo choiceInfo) {
        if (null == choiceInfo) {
            return;
        }
        setAdChoiceCallBack(new ChoiceHolder(choiceInfo));
    }

}
