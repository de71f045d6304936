/*
 * Stand-in for the outside router library (com.library.router): one request to open a route's
 * activity, carrying its extras.
 */
package com.library.router.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RouteRequest {
    private final Context context;
    private final Class<? extends Activity> target;
    private final Bundle extras = new Bundle();

    public RouteRequest(Context context, Class<? extends Activity> target) {
        this.context = context;
        this.target = target;
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    public void putExtra(String key, int value) {
        extras.putInt(key, value);
    }

    /**
     * Opens the route's activity with the extras; a route nobody registered opens nothing.
     */
    public void start() {
        if (target == null) {
            return;
        }
        Intent intent = new Intent(context, target).putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
