/*
 * Base URLs for remote services. Both ad key URLs end in key=, so URLMaker.appinfo can append an
 * application key directly. Only AD_KEY_SERVER is not final and can be reassigned.
 */
package lib.page.core._old.config;

public class URLPattern {
    public static String AD_KEY_SERVER = "https://api.service-one.example/app/api/getClassList?key=";
    public static final String LEGACY_AD_KEY_SERVER = "https://api.service-one.example/adCMS/api/getClassList?key=";
    public static final String INFO_SERVER = "https://www.app-site.example/aget/info.php";
    public static final String SEARCH_SERVER = "https://search.app-site.example/search/s3.php";
    public static final String NONIFY_SERVER = "https://api.service-two.example/app/insert_anwer_wrong.php";
}
