package lib.page.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lib.page.core.ads2.AdController;
import lib.page.core.ads2.AdRotator;
import net.weltavia.engkr.EngKrWordDbTest;
import net.weltavia.engkr.common.MainActivity2_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private MainActivity2_ activity;
    private FrameLayout adLayout;

    @Before
    public void setUp() throws Exception {
        new EngKrWordDbTest().closeDatabases();
        // AdRotator is a process-wide singleton: each test starts from an unloaded rotation.
        Field networks = AdRotator.class.getDeclaredField("networks");
        networks.setAccessible(true);
        ((List<?>) networks.get(AdRotator.getInstance())).clear();
    }

    /** The main screen, a BaseActivity2, attaches the controller when it resumes. */
    private void startMainScreen() {
        activity = Robolectric.buildActivity(MainActivity2_.class).setup().get();
        adLayout = activity.findViewById(R.id.ad_layout);
    }

    private String shownBanner() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adLayout.getChildCount());
        return ((TextView) adLayout.getChildAt(0)).getText().toString();
    }

    @Test
    public void firstNetworkWithKeyShowsAndStays() {
        startMainScreen();
        assertEquals("AdMob", shownBanner());
        // the load timeout after a success neither reports a failure nor moves the rotation on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("AdMob", shownBanner());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void networkWithEmptyKeyFallsBackToNext() throws Exception {
        AdRotator rotator = AdRotator.getInstance();
        rotator.load(RuntimeEnvironment.getApplication().getPackageName());
        Field keys = AdRotator.class.getDeclaredField("keys");
        keys.setAccessible(true);
        ((Map<String, String>) keys.get(rotator)).put("admob", "");
        startMainScreen();
        assertEquals("Facebook", shownBanner());
    }

    @Test
    public void keyServerReplyIsSplicedIntoRollingList() throws Exception {
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                return new Reply("{\"ad\":\"cauly,,pangle\",\"keyset\":{\"cauly\":\"cauly-key\",\"pangle\":\"\"}}");
            }

            @Override
            public java.net.CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        AdRotator rotator;
        try {
            startMainScreen();
            rotator = AdRotator.getInstance();
            for (int i = 0; i < 100 && rotator.getNetworkCount() != 3; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            ResponseCache.setDefault(null);
        }
        assertEquals(3, rotator.getNetworkCount());
        assertEquals("cauly", rotator.getCurrentNetwork());
        assertEquals("cauly-key", rotator.getKey("cauly"));
        assertEquals("", rotator.getKey("pangle"));
        assertEquals("admob-banner-key", rotator.getKey("admob"));
        new AdController().attach(activity);
        assertEquals("Cauly", shownBanner());
    }

    /** The key server's reply, handed to the HTTP client in place of the unreachable host. */
    private static final class Reply extends SecureCacheResponse {
        private final String body;

        Reply(String body) {
            this.body = body;
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
        }

        @Override
        public InputStream getBody() {
            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getCipherSuite() {
            return "TLS_AES_128_GCM_SHA256";
        }

        @Override
        public List<Certificate> getLocalCertificateChain() {
            return null;
        }

        @Override
        public List<Certificate> getServerCertificateChain() {
            return null;
        }

        @Override
        public Principal getPeerPrincipal() {
            return null;
        }

        @Override
        public Principal getLocalPrincipal() {
            return null;
        }
    }
}
