// In-memory stand-in for Cloud Firestore: a query over the documents of one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore db;
    final String path; // the collection's path
    private final String field; // the orderBy field, or null
    private final Direction direction;
    private final Object start; // inclusive bounds on the orderBy field, or null
    private final Object end;

    Query(FirebaseFirestore db, String path, String field, Direction direction, Object start, Object end) {
        this.db = db;
        this.path = path;
        this.field = field;
        this.direction = direction;
        this.start = start;
        this.end = end;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, field, direction, start, end);
    }

    public Query startAt(Object value) {
        return new Query(db, path, field, direction, value, end);
    }

    public Query endAt(Object value) {
        return new Query(db, path, field, direction, start, value);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(Collections.<QueryDocumentSnapshot>emptyList(), run()));
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return db.listen(null, this, listener);
    }

    // The documents of the collection (not of its subcollections) that have the orderBy field
    // within the bounds, in query order; ties and unordered queries go by document id.
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> entry : db.documents.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(prefix) || key.indexOf('/', prefix.length()) >= 0) {
                continue;
            }
            if (field != null) {
                Object value = entry.getValue().get(field);
                if (value == null || (start != null && compare(value, start) < 0) || (end != null && compare(value, end) > 0)) {
                    continue;
                }
            }
            result.add(new QueryDocumentSnapshot(key.substring(prefix.length()), entry.getValue()));
        }
        Collections.sort(result, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                int c = field == null ? 0 : Query.this.compare(a.data.get(field), b.data.get(field));
                return c != 0 ? c : a.getId().compareTo(b.getId());
            }
        });
        return result;
    }

    // Compares two field values in query order: booleans, then numbers, then strings, each in
    // their natural order; the direction reverses it.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(Object a, Object b) {
        int c = rank(a) - rank(b);
        if (c == 0 && a instanceof Number) {
            c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (c == 0 && a instanceof Comparable && a.getClass() == b.getClass()) {
            c = ((Comparable) a).compareTo(b);
        }
        return direction == Direction.DESCENDING ? -c : c;
    }

    private static int rank(Object value) {
        return value instanceof Boolean ? 0 : value instanceof Number ? 1 : value instanceof String ? 2 : 3;
    }
}
