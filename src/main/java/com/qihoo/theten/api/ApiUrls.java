/*
 * Collects the fixed server endpoints. Most are built from HOST through BASE_URL, so changing HOST
 * moves them all together. The upgrade, message, log and stat endpoints each use their own host,
 * and EMPTY_URL is an empty string.
 */
package com.qihoo.theten.api;

public final class ApiUrls {
    public static final String HOST = "plus.newsapp.example";

    /**
     * Ends in a slash, so each endpoint name below is appended directly without adding one.
     */
    public static final String BASE_URL = "http://" + HOST + "/api/";
    public static final String ZIP_URL = "http://" + HOST + "/api/zip/";
    public static final String HOME_URL = BASE_URL + "home";
    public static final String TAGS_URL = BASE_URL + "tags";
    public static final String SURPRISE_URL = BASE_URL + "surprise";
    public static final String MORE_URL = BASE_URL + "more";
    public static final String MISS_URL = BASE_URL + "miss";
    public static final String WELCOME_URL = BASE_URL + "welcome";
    public static final String HREAD_URL = BASE_URL + "hread";
    public static final String STATS_URL = BASE_URL + "stats";
    public static final String CALENDAR_URL = BASE_URL + "calendar";

    public static final String EMPTY_URL = "";

    public static final String UPGRADE_URL = "http://upgrade.portal.example/upgrade/getconf";

    public static final String MSG_URL = "http://msg.newsapp.example" + "/api/" + "msg";
    public static final String DETAIL_URL = BASE_URL + "detail";
    public static final String LOG_URL = "http://log.newsapp.example" + "/api/" + "log";

    /**
     * Unlike the others this is not final, so it can be reassigned at run time.
     */
    public static String STAT_URL = "http://stat.newsapp.example/api/stat";

}
