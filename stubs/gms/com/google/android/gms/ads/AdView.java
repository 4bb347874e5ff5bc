// Stand-in for Google Mobile Ads, which is not served here (see README): a banner placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context, Color.rgb(0x2E, 0x7D, 0x32));
    }
}
