// Stand-in for Firebase Firestore's QuerySnapshot (firebase-firestore is not served): the
// documents a Query of the Firestore stand-in matched, in the query's order.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
