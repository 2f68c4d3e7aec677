/*
 * Tests the main screen's banner rotation. The process-wide AdRotator is changed through
 * reflection on its private networks list and keys map. setUp closes the word databases and
 * empties the rotation, so each test loads its own list. Helpers build a new main screen, cut the
 * rotation down to one network, and read the single banner in the ad layout. Each network's test
 * adapter shows a TextView with the network's name, which the assertions compare.
 */
package lib.page.core;

import static net.weltavia.engkr.common.MainActivity2Test.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.igaworks.ssp.IgawSSP;

import lib.page.core._old.config.URLPattern;
import lib.page.core.ads2.AdRotator;
import net.weltavia.engkr.EngKrWordDbTest;
import net.weltavia.engkr.common.MainActivity2_;
import stub.adkey.AdKeyServerStub;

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
        // The container the banner controller fills.
        adLayout = activity.findViewById(R.id.ad_layout);
    }

    /** The local rotation and keys, with only the given network left in the list. */
    @SuppressWarnings("unchecked")
    private void only(String network) throws Exception {
        AdRotator rotator = AdRotator.getInstance();
        // Loading first gives the rotator its keys, and then the list is cut down to the one
        // network.
        rotator.load(RuntimeEnvironment.getApplication().getPackageName());
        Field networks = AdRotator.class.getDeclaredField("networks");
        networks.setAccessible(true);
        List<String> list = (List<String>) networks.get(rotator);
        list.clear();
        list.add(network);
    }

    private String shownBanner() {
        // Runs pending main-thread work so the banner has been added.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child is required, so a banner that replaces another must remove it.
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
        Map<String, String> keys = new HashMap<>();
        keys.put("cauly", "cauly-key");
        keys.put("pangle", "");
        // The stub's reply for this package lists three networks, with an empty entry between the
        // commas. cauly has a key and pangle has an empty one.
        AdKeyServerStub.register(RuntimeEnvironment.getApplication().getPackageName(), "cauly,,pangle", keys);
        // The key server URL is static and changed by the stub, so it is saved here and restored
        // in finally.
        String keyServer = URLPattern.AD_KEY_SERVER;
        AdRotator rotator = AdRotator.getInstance();
        try {
            AdKeyServerStub.start();
            startMainScreen();
            // The rotator is expected to report three networks once the reply has been merged.
            await(() -> rotator.getNetworkCount() == 3);
        } finally {
            // the other tests' polls go back to the unreachable host
            URLPattern.AD_KEY_SERVER = keyServer;
        }
        assertEquals("cauly", rotator.getCurrentNetwork());
        assertEquals("cauly-key", rotator.getKey("cauly"));
        assertEquals("", rotator.getKey("pangle"));
        // A network missing from the reply keeps its key from the local rotation.
        assertEquals("admob-banner-key", rotator.getKey("admob"));
        // A screen built after the merge shows the first network from the reply.
        startMainScreen();
        assertEquals("Cauly", shownBanner());
    }

    @Test
    public void aNewScreenGetsBannersBuiltOnItself() throws Exception {
        List<String> onOldScreen = new ArrayList<>();
        // For each network, a second screen is built right after the first. Its banner must be
        // created with the second screen as its context, not left over from the first.
        for (String network : new String[] {"facebook", "cauly", "inmobi", "adpopcorn"}) {
            only(network);
            startMainScreen();
            startMainScreen();
            shadowOf(Looper.getMainLooper()).idle();
            if (adLayout.getChildAt(0).getContext() != activity) onOldScreen.add(network);
        }
        assertEquals(Collections.emptyList(), onOldScreen);
    }

    @Test
    public void adPopcornSdkIsUpAgainAfterPauseAndResume() throws Exception {
        only("adpopcorn");
        // The screen goes through pause and then resume, after which the SDK's static app context
        // must be set again.
        Robolectric.buildActivity(MainActivity2_.class).setup().pause().resume();
        Field sdkContext = IgawSSP.class.getDeclaredField("appContext");
        sdkContext.setAccessible(true);
        assertNotNull(sdkContext.get(null));
    }
}
