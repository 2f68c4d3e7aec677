/*
 * Limits how often an ad shows per placement, using the private preferences file that
 * getPreferences also opens. markShown stores the current time in milliseconds under a
 * per-placement key, and shouldShow compares it with a per-placement interval in seconds that
 * defaults to 10. A negative interval means once per calendar day. A single instance is kept and
 * holds the application context.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 쉐어드 프리퍼런스 이용 함수 제공<br>
 * 싱글톤으로 사용한다.
 */
public final class PrefsHolder {
    private static PrefsHolder instance = null;

    public Context context;

    /**
     * Lazy and unsynchronized; the context passed on later calls is ignored once the instance
     * exists.
     */
    public static PrefsHolder getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHolder(context);
        }
        return instance;
    }

    private PrefsHolder(Context context) {
        // Keeping the application context avoids holding on to an Activity for the life of the
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("__tnk_pub__", Context.MODE_PRIVATE);
    }

    private long getLastShownTime(String placementId) {
        SharedPreferences prefs = this.context.getSharedPreferences("__tnk_pub__", Context.MODE_PRIVATE);
        // Returns 0 when never shown, so both the interval check and the daily check let the first
        // showing through.
        return prefs.getLong("__tnk_0004_" + placementId, 0);
    }

    private long getIntervalSeconds(String placementId) {
        SharedPreferences prefs = this.context.getSharedPreferences("__tnk_pub__", Context.MODE_PRIVATE);
        // This file only reads the interval key; nothing here writes it.
        return prefs.getLong("__tnk_0006_" + placementId, 10L);
    }

    /**
     * 쉐어드 프리퍼런스 상의 시간을 갱신한다.
     *
     * @param placementId 지면 ID
     */
    final void markShown(String placementId) {
        SharedPreferences prefs = context.getSharedPreferences("__tnk_pub__", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("__tnk_0004_" + placementId, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 광고 타입별 주기 체크<br>
     * 음수 : 하루에 한번<br>
     * 0 이상 : 해당 초 만큼 쉬고<br>
     * 기본 10초
     *
     * @param placementId 지면 ID
     * @return 광고 보여도 되면 true 반환
     */
    public final boolean shouldShow(String placementId) {
        long lastShownTime = getLastShownTime(placementId);
        long intervalSeconds = getIntervalSeconds(placementId);

        // Compares dates as formatted in the device's default time zone, so the ad shows again
        // once the local date changes.
        if (intervalSeconds < 0) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String currentDate = df.format(new Date());
            String lastShownDate = df.format(new Date(lastShownTime));
            return !currentDate.equals(lastShownDate);
        }

        long curTime = System.currentTimeMillis();
        long timeDiff = curTime - lastShownTime;
        // The gap must be strictly greater: with the default 10 s, 10000 ms elapsed still returns
        // false.
        return timeDiff > intervalSeconds * 1000;
    }
}
