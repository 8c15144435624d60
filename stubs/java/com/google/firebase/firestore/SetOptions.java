// Stand-in for Firebase Firestore's SetOptions (firebase-firestore is not served): merge() makes
// DocumentReference.set keep the stored fields that the written data leaves out.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
