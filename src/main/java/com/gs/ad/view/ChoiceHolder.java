/*
 * Holds one ChoiceInfo as a ChoiceCallback, which AdChoiceView casts back to read it.
 */
package com.gs.ad.view;

import ad.video.sdk.ChoiceCallback;
import ad.video.sdk.ChoiceInfo;

public final class ChoiceHolder implements ChoiceCallback {
    public final ChoiceInfo info;

    public ChoiceHolder(ChoiceInfo choiceInfo) {
        this.info = choiceInfo;
    }
}
