// Stand-in for Firebase Firestore's DocumentSnapshot (firebase-firestore is not served): a copy
// of one stored document of the Firestore stand-in, or of its absence (getData() null).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /** Fills a new T through its no-argument constructor and its setters, see Values.decode. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : valueType.cast(Values.decode(data, valueType));
    }
}
