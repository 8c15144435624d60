/*
 * Robolectric tests of how the splash and each screen react to connectivity changes. network()
 * sets the ConnectivityManager's active network info to a connected Wi-Fi network or to none. It
 * then uses tell() to call onAvailable or onLost on every registered NetworkCallback from a
 * separate thread, and turns the main looper afterwards. The tests check the splash's switcher
 * page and the activities it starts, and each screen's offline_message visibility.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.TestUi;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Issues 7 and 22: offline, the splash waits for the network and each screen shows its banner. */
@RunWith(AppTestRunner.class)
public class OfflineTest {

    /**
     * Used to get the ConnectivityManager.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    @Test
    public void offlineTheSplashShowsNoInternetThenCarriesOnOnceWhenTheNetworkReturns() {
        // The active network is cleared and network 1 is reported lost before the splash exists.
        network(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After three seconds of looper clock the splash must be on switcher child 2 and must have
        // started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, splash.switcher.getDisplayedChild());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Wi-Fi, then mobile data, come up, both told before the main thread runs
        network(true, 2);
        TestUi.runUntil(splash::isFinishing, 10);
        // Three more seconds give a late second start time to land before the queue is drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Intent> started = new ArrayList<>();
        // Drains every started intent, so a duplicate would be counted.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertEquals(1, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void eachScreenTogglesItsOfflineBanner() throws Exception {
        StubServer.start();
        // Collects five screens, each a BaseActivity, from the intents MainActivity starts: the
        // main screen, search, the infos page, a movie detail and an actor page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<BaseActivity> screens = new ArrayList<>();
        screens.add(main);
        main.findViewById(R.id.search).performClick();
        screens.add(Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_infos, 0);
        screens.add(Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        Movie movie = new Movie(false);
        movie.setTmdbId(550);
        MediaDetailActivity.startActivity(main, movie);
        screens.add(Robolectric.buildActivity(MediaDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        ActorActivity.startActivity(main, new Cast(287, "Brad Pitt", null), true);
        screens.add(Robolectric.buildActivity(ActorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());

        // Offline first and then online: every screen must show offline_message exactly while
        // offline, and the class name in the message says which screen failed.
        for (boolean online : new boolean[]{false, true}) {
            network(online);
            for (BaseActivity screen : screens) {
                assertEquals(screen.getClass().getSimpleName(), online ? View.GONE : View.VISIBLE,
                        screen.findViewById(R.id.offline_message).getVisibility());
            }
        }
    }

    @Test
    public void wifiLostWhileMobileDataIsUpKeepsTheBannerHiddenAndAnUpdateMayOutliveItsScreen() {
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        // mobile data (the default active network) stays up
        tell(callback -> callback.onLost(ShadowNetwork.newInstance(1)));
        // Runs what the callback queued on the main thread before the banner is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.get().findViewById(R.id.offline_message).getVisibility());

        // A stopped screen now gets onAvailable, and it is destroyed before the main looper runs
        // what the callback queued; the test passes if nothing throws.
        search.pause().stop();
        tell(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        search.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(boolean up) {
        // One network, with id 1.
        network(up, 1);
    }

    /** The system's part: the active network changes and each registered callback hears of each network. */
    private static void network(boolean up, int networks) {
        ConnectivityManager manager = (ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi NetworkInfo, and offline means no active network info at
        // all.
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Ids run from 1 to networks, and each one gets a separate round of callbacks.
        for (int id = 1; id <= networks; id++) {
            Network network = ShadowNetwork.newInstance(id);
            tell(callback -> {
                if (up) {
                    callback.onAvailable(network);
                } else {
                    callback.onLost(network);
                }
            });
        }
        // Runs the main looper so work the callbacks queued there is done before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells each registered callback, on the system's own thread as a device does. */
    private static void tell(Consumer<ConnectivityManager.NetworkCallback> event) {
        ConnectivityManager manager = (ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback list is copied first, so registrations or removals made during the calls do
        // not disturb the iteration.
        Thread system = new Thread(() -> new ArrayList<>(shadowOf(manager).getNetworkCallbacks()).forEach(event));
        system.start();
        try {
            // join makes tell wait until every callback has returned; an interrupt becomes an
            // AssertionError, which fails the test.
            system.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
