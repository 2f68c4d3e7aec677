// Stand-in for InMobi's InMobiSdk (com.inmobi.sdk): start-up does nothing.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public enum LogLevel { ERROR }

    /**
     * Does nothing in this stub, unlike InMobi, which starts its SDK here.
     */
    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel level) {
    }
}
