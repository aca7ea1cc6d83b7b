package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query (stubs/, see FirebaseDatabase): a location, optionally narrowed by
 * orderByChild(c).equalTo(v) (the children whose child c equals v) or orderByKey().equalTo(k)
 * (the child k only).
 */
public class Query {

    private static final String BY_KEY = "$key";

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, null);
    }

    public Query orderByKey() {
        return new Query(database, path, BY_KEY, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderBy, value);
    }

    /** Fires now (later, on the main thread) with the current value, then after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    /** Stops a listener added with addValueEventListener: it is called no more. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    /** Fires once, later on the main thread, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** The node this query shows in the given tree. */
    Object select(Map<String, Object> root) {
        Object node = Tree.get(root, path);
        if (equalTo == null || !(node instanceof Map)) {
            return equalTo == null ? node : null;
        }
        TreeMap<String, Object> selected = new TreeMap<>(Tree.KEY_ORDER);
        for (Map.Entry<String, Object> child : Tree.children(node).entrySet()) {
            Object compared = BY_KEY.equals(orderBy) ? child.getKey() : Tree.get(child.getValue(), Tree.segments(orderBy));
            if (equalTo.equals(compared)) {
                selected.put(child.getKey(), child.getValue());
            }
        }
        return selected.isEmpty() ? null : selected;
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
