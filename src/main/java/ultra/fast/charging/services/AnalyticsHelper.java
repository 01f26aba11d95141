/*
 * Thin static wrapper around FlurryAgent, holding event and parameter name constants and methods
 * that pass events, timed-event ends, errors, location and page views straight through to Flurry.
 * It keeps no state of its own.
 */
package ultra.fast.charging.services;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsHelper {
    /**
     * Event name strings for the event argument of logEvent; Flurry records the string value, so
     * renaming a constant changes nothing there but editing a value changes the recorded event
     * name.
     */
    public static final String EVENT_APP_OPEN = "app_open";
    public static final String EVENT_SELECT_CONTENT = "select_content";
    public static final String EVENT_SHARE = "share";

    public static final String EVENT_ADD_TO_CART = "add_to_cart";
    public static final String EVENT_ADD_TO_WISHLIST = "add_to_wishlist";
    public static final String EVENT_BEGIN_CHECKOUT = "begin_checkout";
    public static final String EVENT_ECOMMERCE_PURCHASE = "ecommerce_purchase";
    public static final String EVENT_PURCHASE_REFUND = "purchase_refund";
    public static final String EVENT_SET_CHECKOUT_OPTION = "set_checkout_option";
    public static final String EVENT_ADD_PAYMENT_INFO = "add_payment_info";
    public static final String EVENT_CHECKOUT_PROGRESS = "checkout_progress";
    public static final String EVENT_VIEW_ITEM = "view_item";
    public static final String EVENT_VIEW_ITEM_LIST = "view_item_list";
    public static final String EVENT_REMOVE_FROM_CART = "remove_from_cart";
    public static final String EVENT_LEVEL_START = "level_start";
    public static final String EVENT_LEVEL_END = "level_end";
    public static final String EVENT_TUTORIAL_BEGING = "tutorial_begin";
    public static final String EVENT_TUTORIAL_COMPLETE = "tutorial_complete";
    public static final String EVENT_UNLOCK_ACHIEVEMENT = "unlock_achievement";
    public static final String EVENT_PRESENT_OFFER = "present_offer";
    public static final String EVENT_CAMPAIGN_DETAILS = "campaign_details";
    public static final String EVENT_EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
    public static final String EVENT_SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    public static final String EVENT_GENERATE_LEAD = "generate_lead";
    public static final String EVENT_JOIN_GROUP = "join_group";
    public static final String EVENT_LEVEL_UP = "level_up";
    public static final String EVENT_POST_SCORE = "post_score";
    public static final String EVENT_RATING = "rating";
    public static final String EVENT_SEARCH = "search";
    public static final String EVENT_SIGN_UP = "sign_up";
    public static final String EVENT_INVITE = "invite";
    public static final String EVENT_LOGING = "login";
    public static final String EVENT_VIEW_SEARCH_RESULTS = "view_search_results";
    /**
     * Screen-level event names, one per app screen such as running apps, fast charger, statistics
     * and the charging and temperature graphs.
     */
    public static final String EVENT_ACTIVITY_RUNNING_APPS = "running_apps";
    public static final String EVENT_ACTIVITY_MODE = "mode";
    public static final String EVENT_ACTIVITY_SETTING = "setting";
    public static final String EVENT_ACTIVITY_WIFI_MANAGER = "wifi_manager";
    public static final String EVENT_ACTIVITY_HELP = "help";
    public static final String EVENT_ACTIVITY_ABOUT_US = "about_us";
    public static final String EVENT_ACTIVITY_OPTIMIZE = "optimize";
    public static final String EVENT_ACTIVITY_FAST_CHARGER = "fast_charger";
    public static final String EVENT_ACTIVITY_STATISTICS = "statistics";
    public static final String EVENT_ACTIVITY_APP_USAGE_STATISTICS = "app_usage";
    public static final String EVENT_ACTIVITY_APP_USAGE_MONITOR = "usage_monitor";
    public static final String EVENT_ACTIVITY_HOME = "home";
    public static final String EVENT_ACTIVITY_CHARGING_GRAPH = "charging_graph";
    public static final String EVENT_ACTIVITY_TEMP_GRAPH = "temperature_graph";
    /**
     * Keys for the params map passed to logEvent and endTimedEvent, kept separate from the event
     * names.
     */
    public static final String PARAM_LOCATION = "location_request_param";
    public static final String PARAM_FETCH_PHOTO_ID = "fetch_photo_id";
    public static final String PARAM_FETCH_PHOTO_SECRET = "fetch_photo_secret";
    public static final String PARAM_SELECTED_PHOTO_ID = "selected_photo_id";
    public static final String PARAM_SELECTED_PHOTO_SECRET = "selected_photo_secret";
    /**
     * Method using to log event time.
     * If set not timed, you will log event time automatically at the moment of logging.
     * If set timed, time between logEvent() and endTimedEvent() will counted
     */
    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        // Arguments go to Flurry unchanged with no checks here, so a timed event's string must
        // exactly match the one later given to endTimedEvent.
        FlurryAgent.logEvent(event, params, timed);
    }

    /**
     * Method using to end time for that event.
     */
    public static void endTimedEvent(String event, Map<String, String> params) {
        // This overload also sends params with the end of the timed event; the event string must
        // equal the one used in the timed logEvent call.
        FlurryAgent.endTimedEvent(event, params);
    }

    public static void endTimedEvent(String event) {
        // Same as the overload above but ends the timed event without extra parameters.
        FlurryAgent.endTimedEvent(event);
    }

    public static void logError(String errorId, String message, Throwable throwable) {
        // errorId groups reports of the same kind, while message and throwable are passed through
        // as given.
        FlurryAgent.onError(errorId, message, throwable);
    }

    public static void logLocation(double latitude, double longitude) {
        // Coordinates are narrowed to float because FlurryAgent.setLocation takes floats; a float
        // keeps about seven significant digits, roughly a metre of precision near 100 degrees.
        FlurryAgent.setLocation((float) latitude, (float) longitude);
    }

    public static void logPageViews() {
        // Records one page view per call and takes no screen name, so views are counted but not
        // told apart.
        FlurryAgent.onPageView();
    }
}
