package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;



import java.util.Map;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/**
 * Helpers for tests of the Firebase side. AppTestRunner already starts each test signed out, with
 * the seeded Firestore stand-in, new managers and no analytics events.
 */
public abstract class FirebaseTestSupport {

    /** Signs in as the sign-in screen does, creating the account the first time. */
    public static String signIn(String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (!auth.signInWithEmailAndPassword(email, "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword(email, "secret1");
        }
        return auth.getCurrentUser().getUid();
    }

    /** Runs the Task listeners, which Firebase posts to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes as the screens do and returns the single value once the main thread has run. */
    static <T> T await(Single<T> single) {
        TestObserver<T> observer = single.test();
        idle();
        observer.assertNoErrors();
        assertEquals(1, observer.valueCount());
        return observer.values().get(0);
    }

    public static Map<String, Object> doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult().getData();
    }
}
