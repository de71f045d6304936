/*
 * Builds the server endpoint URLs by putting a host, read from shared preferences under the key
 * "host", in front of each path.
 */
package com.obveren.ldy.config;

import com.obveren.ldy.util.SharedPrefUtils;

public class ApiUrls {

    public static String host = "";

    static {
        // Runs once at class load and before the URL fields below, since static initializers run
        // in text order; an empty stored host leaves bare paths such as "/user/login".
        host = SharedPrefUtils.getInstance().getString("host", "");
    }

    /**
     * Fixed at class load, so saving a new host later does not change these strings within the
     * same process.
     */
    public final static String loginUrl = host + "/user/login";

    public final static String logoutUrl = host + "/user/logout";

    public final static String capacityInfoUrl = host + "/capacity/info";

    public final static String completedListUrl = host + "/order/completedlist";

    public final static String uncompletedListUrl = host + "/order/uncompletedlist";

    public final static String updateDeviceIdUrl = host + "/system/updateDeviceId";

    public final static String operateStraightNullUrl = host + "/order/operateStraightNull";

    public final static String operateOrderUrl = host + "/order/operateOrder";

    public final static String operateTransportUrl = host + "/order/operateTransport";

    public final static String orderDetailUrl = host + "/order/detail";

    public final static String transportDetailUrl = host + "/order/transportDetail";
}
