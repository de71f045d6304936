/*
 * Stand-in for the outside router library (com.library.router), which no registry serves: a table
 * of route strings to activities, filled once by init, and requests that open them.
 */
package com.library.router;

import android.app.Activity;
import android.content.Context;

import com.library.router.callback.RouteInitializer;
import com.library.router.request.RouteRequest;

import java.util.HashMap;
import java.util.Map;

public class Router {
    private static final Map<String, Class<? extends Activity>> routes = new HashMap<>();
    private static Context context;

    /**
     * Keeps the context that routes are opened from and lets the initializer fill the table.
     */
    public static void init(Context context, RouteInitializer initializer) {
        Router.context = context;
        initializer.initRoutes(routes);
    }

    /**
     * A request for the activity registered under the route; it opens nothing when none is.
     */
    public static RouteRequest build(String route) {
        return new RouteRequest(context, routes.get(route));
    }
}
