package com.dorlevio.unfilmpourcesoir;

import com.squareup.picasso.Picasso;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Robolectric with one more step after each test: on a device each process creates the
 * Application once, but here every test creates it again in the same JVM, so the Picasso
 * singleton that Application.onCreate installs is cleared after each test.
 */
public class AppTestRunner extends RobolectricTestRunner {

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
        }
    }
}
