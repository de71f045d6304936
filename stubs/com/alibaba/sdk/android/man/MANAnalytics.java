package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Alibaba mobile analytics (com.alibaba.sdk.android.man.MANAnalytics): init takes
 * what it is given and does nothing more; no statistics are sent.
 */
public class MANAnalytics {
    public void init(Application application, Context context) {
    }
}
