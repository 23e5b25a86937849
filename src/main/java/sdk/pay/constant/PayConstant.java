/*
 * Supplies endpoint URLs, a SharedPreferences file name and its keys, all read from native methods
 * when the class initializes and then kept as public constants. Three parallel sets, jft, cft and
 * cs, each get a server-list URL, a pay URL and an API URL.
 */
package sdk.pay.constant;

public final class PayConstant {

    /**
     * These natives run during static initialization, so the library that implements them must be
     * loaded first. Otherwise the first access to any constant here fails with
     * UnsatisfiedLinkError.
     */
    private static native String mainGetServicesJftFromJNI();
    private static native String mainGetServicesCftFromJNI();
    private static native String mainGetServicesCsFromJNI();
    private static native String defaultPayUrlJftFromJNI();
    private static native String defaultPayUrlCftFromJNI();
    private static native String defaultPayUrlCsFromJNI();
    private static native String defaultApiUrlJftFromJNI();
    private static native String defaultApiUrlCftFromJNI();
    private static native String defaultApiUrlCsFromJNI();

    /**
     * Each server-list URL adds a fixed path to the base that the native method returns. If that
     * method returns null, string concatenation gives the text "null/services/getServerApiList".
     */
    public static final String jftServerApiListUrl = mainGetServicesJftFromJNI() + "/services/getServerApiList";
    public static final String cftServerApiListUrl = mainGetServicesCftFromJNI() + "/services/getServerApiList";
    public static final String csServerApiListUrl = mainGetServicesCsFromJNI() + "/services/getServerApiList";

    public static final String jftPayUrl = defaultPayUrlJftFromJNI();
    public static final String cftPayUrl = defaultPayUrlCftFromJNI();
    public static final String csPayUrl = defaultPayUrlCsFromJNI();

    public static final String jftApiUrl = defaultApiUrlJftFromJNI();
    public static final String cftApiUrl = defaultApiUrlCftFromJNI();
    public static final String csApiUrl = defaultApiUrlCsFromJNI();

    static private native String shareperferenceNameFromJNI();
    static private native String shareperferenceMsgKeyFromJNI();
    static private native String shareperferenceServcersSumKeyFromJNI();
    static private native String shareperferenceServcersCurrentKeyFromJNI();
    static private native String shareperferenceOrderserversSumKeyFromJNI();
    static private native String shareperferenceOrderserversCurrentKeyFromJNI();

    /**
     * The file name and keys come from native code as well, so every reader and writer of these
     * preferences must use these fields rather than literal strings.
     */
    public static final String sharedPrefName = shareperferenceNameFromJNI();
    public static final String sharedPrefMsgKey = shareperferenceMsgKeyFromJNI();
    public static final String sharedPrefServersSumKey = shareperferenceServcersSumKeyFromJNI();
    public static final String sharedPrefServersCurrentKey = shareperferenceServcersCurrentKeyFromJNI();
    public static final String sharedPrefOrderServersSumKey = shareperferenceOrderserversSumKeyFromJNI();
    public static final String sharedPrefOrderServersCurrentKey = shareperferenceOrderserversCurrentKeyFromJNI();
}
