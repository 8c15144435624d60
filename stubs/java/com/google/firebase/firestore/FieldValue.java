// Stand-in for Firebase Firestore's FieldValue (firebase-firestore is not served): the
// serverTimestamp() marker is stored by the Firestore stand-in as the java.util.Date of the write.
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
