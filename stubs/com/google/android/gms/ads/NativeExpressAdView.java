// Stand-in for the ads SDK, which can't be had here: an empty view that a layout inflates. No ad
// service is reachable, so loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    /**
     * Only the base View attributes are read; the SDK's view is a ViewGroup that also reads ad
     * size and unit ID from the layout.
     */
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
