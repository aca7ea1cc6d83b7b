package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's DataSnapshot (stubs/, see FirebaseDatabase): a copy of one node of the
 * tree, taken when the event was raised.
 */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** null, String, Boolean, Long, Double, or a HashMap (in key order) for a node with children. */
    public Object getValue() {
        return Tree.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Tree.convert(getValue(), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : Tree.children(node).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        List<String> segments = Tree.segments(path);
        return new DataSnapshot(segments.get(segments.size() - 1), Tree.get(node, segments));
    }
}
