package alib.word.tts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import lib.page.core.log.AppLog;

/**
 * Asks the device's text-to-speech engine whether its voice data is there, and to install it.
 */
public final class TtsHelper {

    private TtsHelper() {
    }

    /**
     * The engine answers in the activity's onActivityResult with requestCode; a result of 1
     * (CHECK_VOICE_DATA_PASS) means the data is there.
     */
    public static void checkTtsData(Activity activity, int requestCode) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            // With no engine to answer, the error is only logged, and onActivityResult never gets
            // this requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AppLog.logException(e);
        }
    }

    public static void installTtsData(Activity activity) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        try {
            // With no engine to handle the install, the error is logged and nothing opens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.logException(e);
        }
    }
}
