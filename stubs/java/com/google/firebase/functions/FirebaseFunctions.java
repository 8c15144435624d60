// Stand-in for Firebase Functions (firebase-functions is not served, and the app's server
// functions can't be had): hands out the callables that HttpsCallableReference computes locally.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static FirebaseFunctions sInstance;

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance() {
        if (sInstance == null) sInstance = new FirebaseFunctions();
        return sInstance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
