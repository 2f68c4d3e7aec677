/*
 * Speaks text in one of five locales through TextToSpeech engines created on demand, and plays
 * remote audio URLs with a MediaPlayer. EventSubscriber listens on the Otto bus only between
 * onResume and onPause. A TtsEvent stores a pending speakAction. If the engine for its locale is
 * missing, a voice-data check runs under that locale's request code; onActivityResult then builds
 * the engine or starts data installation, and the engine's init callback sets the language and
 * runs the pending action. A PlayRemoteEvent goes through PlayRemoteAction on the io scheduler to
 * playRemote, engines shut down in onDestroy, and the player is released in onPause.
 */
package alib.word.activity;

import alib.word.R;
import alib.word.app.AppInfoProvider;
import alib.word.event.EventBusProvider;
import alib.word.event.PlayRemoteEvent;
import alib.word.event.TtsEvent;
import alib.word.tts.TtsHelper;
import lib.page.core.log.AppLog;
import lib.page.core.log.ToastUtil;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;

import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import java.util.Locale;

import lib.page.core.BaseActivity2;

public abstract class TtsActivity extends BaseActivity2 implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private TextToSpeech ttsUS;
    private TextToSpeech ttsUK;
    private TextToSpeech ttsJP;
    private TextToSpeech ttsZH;
    private TextToSpeech ttsES;
    /**
     * Holds at most one pending speech request. A newer TtsEvent replaces it before an engine
     * finishes starting, and speakText clears it once the text is spoken.
     */
    Action0 speakAction;
    private int ttsCount = 0;
    /**
     * One voice-data check request code per locale, so onActivityResult knows which engine to
     * build.
     */
    private int US_TTS_DATA_CHECK_CODE = 12;
    private int UK_TTS_DATA_CHECK_CODE = 14;
    private int ZH_TTS_DATA_CHECK_CODE = 20;
    private int JP_TTS_DATA_CHECK_CODE = 21;
    private int ES_TTS_DATA_CHECK_CODE = 23;
    /**
     * A single subscriber instance, so the object registered in onResume is the same one
     * unregistered in onPause.
     */
    EventSubscriber subscriber = new EventSubscriber();
    private MediaPlayer mediaPlayer = null;

    class EventSubscriber {
        @Subscribe
        public void onSubscribeTtsEvent(TtsEvent evt) {
            ttsCount++;
            final String text = evt.text;
            final Locale locale = evt.getLocale();

            // The action is built before the branch so that an engine init callback can run it
            // later with this text and locale.
            speakAction = () -> speakText(locale, text);


            // Locales are matched by reference to the Locale constants. For example, Locale.JAPAN
            // with no ttsJP starts a check with JP_TTS_DATA_CHECK_CODE; a passing result calls
            // initTtsJP, and onTtsInitJp sets Japanese and runs speakAction.
            if (ttsZH == null && Locale.SIMPLIFIED_CHINESE == locale) {
                AppLog.logError("EventSubscriber  == ZH_TTS_DATA_CHECK_CODE 3");
                TtsHelper.checkTtsData(TtsActivity.this, ZH_TTS_DATA_CHECK_CODE);
            } else if (ttsJP == null && Locale.JAPAN == locale) {
                AppLog.logError("EventSubscriber  == JP_TTS_DATA_CHECK_CODE 3");
                TtsHelper.checkTtsData(TtsActivity.this, JP_TTS_DATA_CHECK_CODE);
            } else if (ttsES == null && locale.toString().trim().equals("es_es")) {
                TtsHelper.checkTtsData(TtsActivity.this, ES_TTS_DATA_CHECK_CODE);
            } else if ((ttsUS == null && Locale.US == locale) || (ttsUK == null && Locale.UK == locale)) {
                AppLog.logError("EventSubscriber  == ES_TTS_DATA_CHECK_CODE 3");
                TtsHelper.checkTtsData(TtsActivity.this, Locale.US == locale ? US_TTS_DATA_CHECK_CODE : UK_TTS_DATA_CHECK_CODE);
            } else {
                AppLog.logError("EventSubscriber  == ZH_TTS_DATA_CHECK_CODE 3" + locale.toString() + " , " + locale.getCountry());
                // Locales whose engine exists, and other locales, speak straight away; other
                // locales use the US engine through speakText's default.
                speakAction.call();
            }
        }

        @Subscribe
        public void onSubscribePlayRemoteAutioEvent(PlayRemoteEvent event) {
            // The remote play action is wrapped and started through Rx's Async; any error is
            // passed to AppLog.
            Func0<Void> task = Actions.toFunc(new PlayRemoteAction(this, event));
            // bindActivity ties the started observable to this activity, while the playback call
            // itself runs on an io thread.
            AndroidObservable.bindActivity(TtsActivity.this, Async.start(task, Schedulers.io())).doOnError(AppLog::logException);

        }

        public void onPlayRemoteEvent(PlayRemoteEvent event) {
            playRemoteAudio(event);
        }

        private void playRemoteAudio(final PlayRemoteEvent event) {
            playRemote(event.url);
        }


        private void speakText(Locale locale, String text) {
            AppLog.logError("EventSubscriber  + " + Locale.UK + " EventSubscriber 3 " + locale.toString()  );
            // Starts from the US engine, so a locale that matches none of the branches is spoken
            // by it.
            TextToSpeech tts = ttsUS;
            if (Locale.US == locale) {
                tts = ttsUS;
            } else if (Locale.UK.equals(locale)) {
                tts = ttsUK;
            } else if (Locale.SIMPLIFIED_CHINESE == locale) {
                tts = ttsZH;

            } else if (Locale.JAPAN == locale) {
                tts = ttsJP;
            } else if ( locale.toString().trim().equals("es_es")) {
                tts = ttsES;
            }
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);

            // Clearing the action stops a later engine init callback from speaking the same text
            // again.
            speakAction = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ttsCount = 0;
    }

    @Override
    protected void onDestroy() {
        // Every engine that was created is shut down here to release its resources.
        for (TextToSpeech tts : new TextToSpeech[]{ttsUS, ttsUK, ttsJP, ttsZH, ttsES}) {
            if (tts != null) {
                tts.shutdown();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here stops bus events from reaching a paused activity, and the media
        // player is released at the same time.
        EventBusProvider.getBus().unregister(subscriber);
        releaseMeidaPlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusProvider.getBus().register(subscriber);
    }

    public String getAppinfoValue(String key, String defValue) {
        AppInfoProvider provider = getDefaultApplication();
        // Falls back to defValue when the application does not implement AppInfoProvider.
        return provider == null ? defValue : provider.getValue(key, defValue);
    }

    @Nullable
    protected AppInfoProvider getDefaultApplication() {
        Application application = getApplication();
        // Returns the Application only when it implements AppInfoProvider, otherwise null.
        return application instanceof AppInfoProvider ? (AppInfoProvider) application: null;
    }

    public MediaPlayer getMediaPlayer() {
        // Releasing any earlier player first means only one player is held at a time.
        if (mediaPlayer != null) {
            releaseMeidaPlayer();
        }
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    void playRemote(String url) {
        AppLog.logError("playRemote url1 => " + url);
        try {
            mediaPlayer = getMediaPlayer();
            AppLog.logError("playRemote url 3=> " + url);

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; the listener set just after it starts playback when
            // preparation ends, so this method returns before any sound plays.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mplayer -> {
                mplayer.start();
            });
        } catch (Exception e) {
            // Any failure, such as setDataSource rejecting the URL, is logged and not rethrown.
            AppLog.logError("playRemote=>" + e.getLocalizedMessage());
        }
    }

    void releaseMeidaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Nulling the field keeps getMediaPlayer and later calls from releasing the same player
        // twice.
        mediaPlayer = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logError("TTS requestCode " + requestCode + " , resultCode " + resultCode );

        // Each request code maps to one engine. A passing voice-data check builds that engine, and
        // any other result starts voice-data installation. Codes outside these five are ignored
        // here.
        if (requestCode == US_TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                initTtsForUS();
            } else {
                TtsHelper.installTtsData(this);
            }
        } else if (requestCode == UK_TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                initTtsUk();
            } else {
                TtsHelper.installTtsData(this);
            }
        }  else if (requestCode == ZH_TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                initTtsZh();
            } else {
                TtsHelper.installTtsData(this);
            }
        } else if (requestCode == JP_TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                initTtsJP();
            } else {
                TtsHelper.installTtsData(this);
            }
        } else if (requestCode == ES_TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                initTtsES();
            } else {
                TtsHelper.installTtsData(this);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, which makes MediaPlayer call its
        // completion listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback once preparation has finished.
        mp.start();
    }

    private void initTtsUk() {
        AppLog.logError("initTtsUk  == initTtsUk 3");
        // The engine starts asynchronously and is only usable after onTtsInitUk reports its
        // status.
        ttsUK = new TextToSpeech(this, TtsActivity.this::onTtsInitUk);

    }

    private void initTtsES() {
        ttsES = new TextToSpeech(this, status -> onTtsInitEs(status));

    }

    private void initTtsZh() {
        ttsZH = new TextToSpeech(this, TtsActivity.this::onTtsInitZh);

    }

    private void initTtsForUS() {
        AppLog.logError("initTtsForUS  == initTtsForUS 3");
        ttsUS = new TextToSpeech(this, TtsActivity.this::onTtsInitUs);
    }

    private void initTtsJP() {
        ttsJP = new TextToSpeech(this, TtsActivity.this::onTtsInitJp);
    }

    private void onTtsInitZh(int status) {
        if (status == TextToSpeech.SUCCESS) {
            AppLog.logError("initTtsZh  == ZH_TTS_DATA_CHECK_CODE 4");
            // isLanguageAvailable returns a negative value for missing data or an unsupported
            // language. In that case the engine is set to null, so the next Chinese TtsEvent runs
            // the data check again.
            if (ttsZH.isLanguageAvailable(Locale.SIMPLIFIED_CHINESE) >= 0) {
                ttsZH.setLanguage(Locale.SIMPLIFIED_CHINESE);
                if (speakAction != null) {
                    speakAction.call();
                }
            } else {
                ToastUtil.instance.showToastRes(R.string.tts_no_zh, Toast.LENGTH_SHORT);
                ttsZH = null;
            }
        } else if (status == TextToSpeech.ERROR) {
            // An init error only shows the toast.
            ToastUtil.instance.showToastRes(R.string.tts_no_zh, Toast.LENGTH_SHORT);
        }
    }

    private void onTtsInitEs(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Spanish as spoken in Spain is built as a new Locale for both the check and
            // setLanguage.
            if (ttsES.isLanguageAvailable(new Locale("es", "ES")) >= 0) {
                ttsES.setLanguage(new Locale("es", "ES"));

                if (speakAction != null) {
                    speakAction.call();
                }
            } else {
                ToastUtil.instance.showToastRes(R.string.tts_no_es, Toast.LENGTH_SHORT);
                ttsES = null;
            }
        } else if (status == TextToSpeech.ERROR) {
            ToastUtil.instance.showToastRes(R.string.tts_no_es, Toast.LENGTH_SHORT);
        }
    }

    private void onTtsInitUs(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Same flow as the other engines: the language is set, the pending action runs, and a
            // missing language drops the engine to null.
            if (ttsUS.isLanguageAvailable(Locale.US) >= 0) {
                ttsUS.setLanguage(Locale.US);
                if (speakAction != null) {
                    speakAction.call();
                }
            } else {
                ToastUtil.instance.showToastRes(R.string.tts_no_us, Toast.LENGTH_SHORT);
                ttsUS = null;
            }
        } else if (status == TextToSpeech.ERROR) {
            ToastUtil.instance.showToastRes(R.string.tts_no_us, Toast.LENGTH_SHORT);
        }
    }

    private void onTtsInitUk(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // UK English is requested as en-GB through a new Locale.
            if (ttsUK.isLanguageAvailable(new Locale("en", "GB")) >= 0) {
                ttsUK.setLanguage(new Locale("en", "GB"));

                if (speakAction != null) {
                    speakAction.call();
                }
            } else {
                ToastUtil.instance.showToastRes(R.string.tts_no_uk, Toast.LENGTH_SHORT);
                ttsUK = null;
            }
        } else if (status == TextToSpeech.ERROR) {
            ToastUtil.instance.showToastRes(R.string.tts_no_uk, Toast.LENGTH_SHORT);
        }
    }
    private void onTtsInitJp(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Japanese follows the same pattern; a negative availability result clears ttsJP so
            // the next Japanese event starts a new check.
            if (ttsJP.isLanguageAvailable(Locale.JAPAN) >= 0) {
                ttsJP.setLanguage(Locale.JAPAN);
                if (speakAction != null) {
                    speakAction.call();
                }
            } else {
                ToastUtil.instance.showToastRes(R.string.tts_no_jp, Toast.LENGTH_SHORT);
                ttsJP = null;
            }
        } else if (status == TextToSpeech.ERROR) {
            ToastUtil.instance.showToastRes(R.string.tts_no_jp, Toast.LENGTH_SHORT);
        }
    }

}
