// Stand-in for Firebase Firestore's Query (firebase-firestore is not served): equality filters,
// one ordering and a limit over the documents of one collection of the Firestore stand-in.
// Without orderBy the documents come in id order; orderBy leaves out those without the field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore db;
    final String path;
    private final Map<String, Object> equalities = new LinkedHashMap<>();
    private String orderField;
    private Direction direction;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.equalities.putAll(equalities);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalities.put(field, Values.encode(value));
        return query;
    }

    /**
     * A second orderBy here replaces the first, where Firestore adds it as a further ordering.
     */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * A limit of zero or less is accepted here, where Firestore throws.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (DocumentSnapshot doc : db.children(path)) {
            boolean match = orderField == null || doc.getData().containsKey(orderField);
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                // Stored numbers stay Long or Double here, so 1 never equals 1.0, which
                // Firestore's equality filter matches.
                match &= doc.getData().containsKey(equality.getKey())
                        && Objects.equals(doc.getData().get(equality.getKey()), equality.getValue());
            }
            if (match) matches.add(doc);
        }
        if (orderField != null) {
            Collections.sort(matches, (a, b) -> Values.compare(a.getData().get(orderField), b.getData().get(orderField)));
            if (direction == Direction.DESCENDING) Collections.reverse(matches);
        }
        if (limit >= 0 && matches.size() > limit) {
            matches = new ArrayList<>(matches.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
