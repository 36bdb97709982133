// In-memory stand-in for Cloud Firestore: a query's result and its changes since the previous one.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;
    final List<DocumentChange> changes = new ArrayList<>();

    // The changes, applied one by one to the previous result, give this one: removals first,
    // then each position of the new result from the top (an addition, or a modified or moved
    // document taken from its current position).
    QuerySnapshot(List<QueryDocumentSnapshot> previous, List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
        Set<String> ids = new HashSet<>();
        for (QueryDocumentSnapshot document : documents) {
            ids.add(document.getId());
        }
        List<QueryDocumentSnapshot> current = new ArrayList<>(previous);
        for (int i = 0; i < current.size(); ) {
            if (ids.contains(current.get(i).getId())) {
                i++;
            } else {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, current.remove(i), i, -1));
            }
        }
        for (int i = 0; i < documents.size(); i++) {
            QueryDocumentSnapshot document = documents.get(i);
            int j = i;
            while (j < current.size() && !current.get(j).getId().equals(document.getId())) {
                j++;
            }
            if (j == current.size()) {
                current.add(i, document);
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document, -1, i));
            } else if (j != i || !current.get(j).data.equals(document.data)) {
                current.remove(j);
                current.add(i, document);
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document, j, i));
            }
        }
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return changes;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
