// Stand-in for Google Mobile Ads, which is not served here (see README): a native ad placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context, Color.rgb(0x6A, 0x1B, 0x9A));
    }
}
