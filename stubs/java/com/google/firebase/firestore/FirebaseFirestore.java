// Stand-in for Firebase Firestore (firebase-firestore is not served, and its server can't be had):
// an in-process document store. Each document is kept under its path ("profile/u1",
// "campaign/c/users/t"); the collections that a backend fills are seeded from
// /stubdata/firestore.json on the class path ({collection: {documentId: {field: value}}}).
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore sInstance;

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private String denied;

    private FirebaseFirestore() {
        seed();
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) sInstance = new FirebaseFirestore();
        return sInstance;
    }

    /** For tests: forgets every write; the next getInstance() starts again from the seed. */
    public static synchronized void resetForTests() {
        sInstance = null;
    }

    /** For tests: from now on the rules deny every read and write of this collection's documents. */
    public synchronized void denyForTests(String collection) {
        denied = collection + "/";
    }

    synchronized boolean denies(String path) {
        return denied != null && path.startsWith(denied);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), data == null ? null : Values.copy(data));
    }

    /** The documents right under a collection path, in id order. */
    synchronized List<DocumentSnapshot> children(String collectionPath) {
        List<DocumentSnapshot> children = new ArrayList<>();
        for (String path : documents.subMap(collectionPath + "/", collectionPath + "0").keySet()) {
            if (path.indexOf('/', collectionPath.length() + 1) < 0) children.add(read(path));
        }
        return children;
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        if (merge && documents.containsKey(path)) {
            Values.merge(documents.get(path), data);
        } else {
            documents.put(path, data);
        }
    }

    synchronized boolean update(String path, Map<String, Object> data) {
        if (!documents.containsKey(path)) return false;
        documents.get(path).putAll(data);
        return true;
    }

    synchronized void delete(String path) {
        documents.remove(path);
    }

    private void seed() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/stubdata/firestore.json")) {
            if (in == null) return;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONObject collections = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> names = collections.keys(); names.hasNext(); ) {
                String collection = names.next();
                JSONObject docs = collections.getJSONObject(collection);
                for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    documents.put(collection + "/" + id, Values.encodeDocument(Values.fromJson(docs.get(id))));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Firestore stand-in: unreadable /stubdata/firestore.json", e);
        }
    }
}
