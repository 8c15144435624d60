// Stand-in for Firebase Firestore's CollectionReference (firebase-firestore is not served): a
// collection path of the Firestore stand-in, queried as a whole or opened on one document.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path + "/" + documentPath);
    }
}
