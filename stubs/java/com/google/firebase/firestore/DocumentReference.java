// Stand-in for Firebase Firestore's DocumentReference (firebase-firestore is not served): reads
// and writes one document of the Firestore stand-in; every answer is a completed Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        if (db.denies(path)) return denied();
        return Tasks.forResult(db.read(path));
    }

    /** Replaces the whole document with data (a Map or a bean). */
    public Task<Void> set(Object data) {
        if (db.denies(path)) return denied();
        db.write(path, Values.encodeDocument(data), false);
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge() the stored fields that data leaves out are kept, nested maps too. */
    public Task<Void> set(Object data, SetOptions options) {
        if (db.denies(path)) return denied();
        db.write(path, Values.encodeDocument(data), options != null);
        return Tasks.forResult(null);
    }

    /** Sets the given top-level fields; fails, as Firestore does, when the document is missing. */
    public Task<Void> update(Map<String, Object> data) {
        if (!db.update(path, Values.encodeDocument(data))) {
            return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.delete(path);
        return Tasks.forResult(null);
    }

    /** What the rules answer to a denied read or write. */
    private static <T> Task<T> denied() {
        return Tasks.forException(new Exception("PERMISSION_DENIED: Missing or insufficient permissions."));
    }
}
