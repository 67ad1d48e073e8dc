/*
 * Tests the start-up screens. The splash resolves the city and loads brands, then after 3 s of
 * looper time opens MainActivity and finishes, and the main tabs switch by click and by changeTab.
 * The welcome pager shows its start button only on the page with index 2. The backend is started
 * once for the class, and each test ends by draining in-flight requests.
 */
package cn.com.selvedex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @After
    public void drain() {
        TestSupport.drain();
    }


    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void splashLocatesLoadsBrandsAndOpensMainWithItsTabs() {
        GlobalData.getInstance().getBrandList().clear(); // an earlier test may have loaded them
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both the city code and the brand list come back through HTTP callbacks, so the wait
        // needs both before the asserts below.
        TestSupport.waitFor(() -> Application.getCityInfo().getCityCode() != null && !GlobalData.getInstance().getBrandList().isEmpty());
        assertEquals("131", Application.getCityInfo().getCityCode());
        // Nothing is started yet because the splash's next step waits on the looper clock, which
        // waitFor never advances.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.tab_rent).isSelected());
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(main.findViewById(R.id.tab_me).isSelected());
        // changeTab is called directly, and the assert shows that it selects the rent tab again.
        main.changeTab();
        assertTrue(main.findViewById(R.id.tab_rent).isSelected());
    }

    @Test
    public void welcomeShowsStartOnLastPageWhichOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View start = welcome.findViewById(R.id.btn_start);
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) welcome.findViewById(R.id.vp_welcome)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
