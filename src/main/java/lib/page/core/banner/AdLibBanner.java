/*
 * Adapts the AdLib SDK to the banner rotation as a singleton. Creating the instance binds it to
 * the first activity. If "adlib" is in the rotation at that moment, it also builds an
 * InterstitialAdController with the network's key. attach asks that controller for a 320x50 ad
 * through a Handler whose message codes report a failure, a rendered view or a click. A rendered
 * view is added to the container and the controller's listener is told the result.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentanix.adlib.InterstitialAdController;

import lib.page.core.ads2.AdController.BannerListener;
import lib.page.core.log.AppLog;

public class AdLibBanner extends BannerAdapter {
    private static AdLibBanner instance = null; // 싱글톤 객체
    private InterstitialAdController adlibView;
    private String adKey;

    private AdLibBanner() {
        super();
    }

    public static AdLibBanner getInstance(Activity activity) {
        if (instance == null) {
            // init runs only on this first creation. If "adlib" was not in the list then,
            // initialized stays false for the life of the process.
            instance = new AdLibBanner().init(activity);
        }
        return instance;
    }

    private void loadAd() {
        if (adRotator.containsNetwork(getNetworkName())) {
            adKey = adRotator.getKey(getNetworkName());

            adlibView = new InterstitialAdController(adKey);
            adlibView.attach(activity);
            initialized = true;
        }
    }

    
    @Override
    @Nullable
    public View attach(@NonNull ViewGroup container, @NonNull BannerListener listener) {
        super.attach(container, listener);

        if (!initialized) {
            // Reported as a failure so the controller moves straight on to the next network.
            listener.onFailed(this, "NOT init SDK");
            return null;
        }

        // While a request is pending, or within the base class's one-second window, a repeat
        // attach only returns the last view.
        if (!loading) {
            loading = true;
            AppLog.logInfo("BannerAdLib try to attach()!!");
            // 이 핸들러는 아래 3개 콜백을 지원함.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {

                            /**
                             * -1 : 광고요청 시 Error 발생
                             */
                            case -1: {
                                listener.onFailed(AdLibBanner.this, "BannerAdLib ERROR");
                                break;
                            }

                            // 광고가 렌더링된 View 를 Return
                            case 1: {
                                adView = (View) msg.obj;
                                // 광고뷰를 지정해줍니다.
                                addAtBottom(container, adView);
                                listener.onLoaded(AdLibBanner.this);
                                break;
                            }
                            case 2: {
                                AppLog.logDebug("AdLib onClickAd");
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // A bad message object or a failing addView is reported as a load failure
                        // instead of being thrown.
                        listener.onFailed(AdLibBanner.this, ex.toString());
                    }
                }
            };
            if (adlibView != null) {
                // Results come back through the handler built above. Its no-argument constructor
                // took the looper of the thread calling attach, so the callbacks run on that
                // thread.
                adlibView.requestAdOfSize(320, 50, handler);
            }

        }

        // adView is set only in case 1, asynchronously, so this returns the view from an earlier
        // success or null.
        return adView;
    }

    public AdLibBanner init(@NonNull Activity activity) {
        bind(activity);
        loadAd();
        return this;
    }

    public void pause() {
    }

    @Override
    public String getNetworkName() {
        return "adlib";
    }
}
