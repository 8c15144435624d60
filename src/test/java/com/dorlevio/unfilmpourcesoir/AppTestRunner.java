package com.dorlevio.unfilmpourcesoir;

import com.dorlevio.unfilmpourcesoir.manager.AllocineManager;
import com.dorlevio.unfilmpourcesoir.manager.CampaignManager;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.PushManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Robolectric where each test is a new process of the app: on a device each process creates the
 * Application and the managers once, but here every test runs in the same JVM. So after each test
 * the singletons go (Picasso's, which Application.onCreate installs, and the managers'), and the
 * Firebase stand-ins go back to their seed with nobody signed in.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final Class<?>[] MANAGERS = {AllocineManager.class, CampaignManager.class,
            FavoriteManager.class, FiltersManager.class, FirebaseManager.class, ProfileManager.class,
            PushManager.class, SessionManager.class, SharedManager.class, SortManager.class, TrackManager.class};

    static {
        // Robolectric is the device here, and a device's VM is named Dalvik: that is how Retrofit
        // and OkHttp pick their Android platform, which delivers Retrofit callbacks on the main
        // thread, where the screens expect them.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            super.afterTest(method);
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            for (Class<?> manager : MANAGERS) {
                ReflectionHelpers.setStaticField(manager, "sInstance", null);
            }
            FirebaseAuth.resetForTests();
            FirebaseFirestore.resetForTests();
            FirebaseAnalytics.clearLoggedEvents();
        }
    }
}
