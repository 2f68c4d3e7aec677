/*
 * Timeouts in milliseconds: a 7-second default, and 20 minutes (1,200,000) for app info.
 */
package lib.page.core._old.config;

public interface EXPIRES {
    long DEFAULT_TIMEOUT_IN_MILLIS = 7000L; // default 7초

    long APPINFO = 1000L * 60 * 20;
}
