/*
 * Holds the JSON key "appinfo" as an implicit public static final constant.
 */
package lib.page.core._old.config;

public interface JSON_KEY {
    String APPINFO = "appinfo";
}
