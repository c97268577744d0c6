/*
 * Shared constants for the cleaner: file type codes, dialog texts, messages, a font path and
 * preference names.
 */
package tortatec.apps.utils;

public class MyConstants {

    /**
     * Stored in FileValues.type: 0 for files under app cache folders, 1 for files in thumbnail
     * folders.
     */
    public final static int TYPE_SYSTEM_CACHE = 0;
    public final static int TYPE_MEDIA_CACHE = 1;

    public final static String ALERT_TITLE_SCANNING = "Scanning";
    public final static String ALERT_TITLE_REFRESH = "Rescanning";
    public final static String ALERT_MSG_SCANNING = "Please Wait";
    public final static String ALERT_MSG_REFRESH = "Please Wait";

    public final static String INTER_AD_ID = "ca-app-pub-0000000000000000/0000000000";

    public final static String SYSTEM_CACHE_DELETED = "System cache deleted successfully";
    public final static String MEDIA_CACHE_DELETED = "Media cache deleted successfully";

    public final static String FONT_QUATTR = "fonts/quattr.ttf";

    /**
     * Name of the preference file where MainActivity records that the alarm has been scheduled.
     */
    public final static String PREF_NAME = "MyPref";

    public final static String SP_AUTO_CLEAN = "autoclean";
    public final static String SP_CLEAN_DATE = "cleandate";
}
