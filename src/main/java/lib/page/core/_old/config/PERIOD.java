/*
 * Period for app info in milliseconds: 30 minutes, or 1,800,000.
 */
package lib.page.core._old.config;

public interface PERIOD {

    long APPINFO = 1000L * 60 * 30;
}
