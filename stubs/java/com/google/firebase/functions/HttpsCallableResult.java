// Stand-in for Firebase Functions' HttpsCallableResult (firebase-functions is not served): what a
// callable of the Functions stand-in answered.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
