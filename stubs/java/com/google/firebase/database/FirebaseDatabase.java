package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import stubs.RunData;

/**
 * Stand-in for the Firebase Realtime Database client, which no registry serves: one in-memory
 * tree for the process, seeded from the run's database.json (stubs/README in the project README).
 * As the client documents it, callbacks never run inside the call that registers them or writes:
 * they are posted to the main thread. A value listener fires with the current value, then again
 * each time a write changes what it shows; a single-value listener fires once.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>(Tree.KEY_ORDER);
    private final List<Listening> listenings = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(JSONObject seed) {
        if (seed != null) {
            Object node = Tree.fromJava(fromJson(seed));
            if (node != null) {
                root.putAll(Tree.children(node));
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(RunData.json("database.json"));
        }
        return instance;
    }

    /** Forgets the tree and its listeners: the next getInstance() seeds it again from the run's data. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Listening listening = new Listening(query, listener);
        if (!once) {
            listenings.add(listening);
        }
        listening.fire();
    }

    void unlisten(ValueEventListener listener) {
        for (Listening listening : new ArrayList<>(listenings)) {
            if (listening.listener == listener) {
                listenings.remove(listening);
                listening.removed = true;
            }
        }
    }

    void write(List<String> path, Object node) {
        if (path.isEmpty()) {
            root.clear();
            if (node != null) {
                root.putAll(Tree.children(node));
            }
        } else {
            Tree.set(root, path, node);
        }
        for (Listening listening : new ArrayList<>(listenings)) {
            if (related(listening.query.path, path) && !Objects.equals(listening.shown, listening.query.select(root))) {
                listening.fire();
            }
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }

    private static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            TreeMap<String, Object> map = new TreeMap<>(Tree.KEY_ORDER);
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** A listener on a query, with the value it was last given. */
    private class Listening {
        final Query query;
        final ValueEventListener listener;
        Object shown;
        boolean removed;

        Listening(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void fire() {
            shown = Tree.copy(query.select(root));
            final DataSnapshot snapshot = new DataSnapshot(query.key(), shown);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        }
    }
}
