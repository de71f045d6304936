/*
 * Stand-in for the outside router library (com.library.router): fills the route table that
 * Router.init hands over, route string to activity class.
 */
package com.library.router.callback;

import android.app.Activity;

import java.util.Map;

public interface RouteInitializer {
    void initRoutes(Map<String, Class<? extends Activity>> routes);
}
