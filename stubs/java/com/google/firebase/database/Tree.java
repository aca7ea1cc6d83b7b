package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The in-memory tree of the database stand-in (stubs/, see FirebaseDatabase): a node is a String,
 * Boolean, Long or Double, or a TreeMap of children in Firebase's key order. Also turns written
 * values into nodes and read values into the types asked for.
 */
final class Tree {

    /** Keys that are integers come first, numerically, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = integer(a);
            Long y = integer(b);
            if (x != null && y != null) {
                return x.equals(y) ? a.compareTo(b) : x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private Tree() {
    }

    private static Long integer(String key) {
        if (!key.matches("-?\\d{1,10}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> children(Object node) {
        return (TreeMap<String, Object>) node;
    }

    static Object get(Object node, List<String> segments) {
        for (String segment : segments) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = children(node).get(segment);
        }
        return node;
    }

    /** Puts node at the path under root; a null node deletes, and parents left empty go too. */
    static void set(TreeMap<String, Object> root, List<String> segments, Object node) {
        String key = segments.get(0);
        if (segments.size() == 1) {
            if (node == null) {
                root.remove(key);
            } else {
                root.put(key, node);
            }
            return;
        }
        Object child = root.get(key);
        if (!(child instanceof Map)) {
            if (node == null) {
                return;
            }
            child = new TreeMap<String, Object>(KEY_ORDER);
            root.put(key, child);
        }
        set(children(child), segments.subList(1, segments.size()), node);
        if (children(child).isEmpty()) {
            root.remove(key);
        }
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> child : children(node).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children(node).entrySet()) {
            map.put(child.getKey(), toJava(child.getValue()));
        }
        return map;
    }

    /** A written value as a node: maps and lists by entry, plain objects by their properties. */
    static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Character || value instanceof Enum) {
            // Firebase's own client writes an enum by its name() and refuses a Character. Here an
            // enum is written by toString(), which differs when toString() is overridden, and a
            // Character becomes a one-letter string.
            return value.toString();
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Firebase's client refuses a map whose keys are not strings. Here any key is
                // written as its String.valueOf form.
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                put(node, Integer.toString(index++), item);
            }
        } else {
            for (Map.Entry<String, Object> property : properties(value).entrySet()) {
                put(node, property.getKey(), property.getValue());
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object child = fromJava(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Object number(Number number) {
        // Short and Byte are written as longs here. Firebase's client refuses numbers other than
        // int, long, float and double.
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.longValue();
        }
        double value = number.doubleValue();
        return value == Math.rint(value) && Math.abs(value) < 9.007199254740992E15 ? (Object) (long) value : (Object) value;
    }

    /** Public fields and public getters of an object, except those marked @Exclude. */
    private static Map<String, Object> properties(Object object) {
        Map<String, Object> properties = new LinkedHashMap<>();
        try {
            for (Field field : object.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    properties.put(field.getName(), field.get(object));
                }
            }
            for (Method method : object.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                        || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                properties.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(object));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot write " + object.getClass(), e);
        }
        return properties;
    }

    /** A read value as the type asked for: numbers convert, a map fills a plain object. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null || type == Object.class || type.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(number.longValue());
            } else if (type == Integer.class || type == int.class) {
                // A long or double outside the int range is cut down by intValue() here.
                // Firebase's client throws for a value out of 32-bit range.
                return (T) Integer.valueOf(number.intValue());
            } else if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(number.doubleValue());
            } else if (type == Float.class || type == float.class) {
                return (T) Float.valueOf(number.floatValue());
            }
        }
        if (type == boolean.class && value instanceof Boolean) {
            return (T) value;
        }
        if (!(value instanceof Map)) {
            // This stub reports a failed conversion, here and below, with
            // IllegalArgumentException. Firebase's client throws DatabaseException.
            throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                fill(object, entry.getKey(), entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + type.getName(), e);
        }
    }

    /** Sets one property through its setter, its public field, or the field behind a public getter. */
    private static void fill(Object object, String property, Object value) throws ReflectiveOperationException {
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals("set" + suffix) && method.getParameterTypes().length == 1) {
                method.invoke(object, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(property) && !Modifier.isStatic(field.getModifiers())
                        && (Modifier.isPublic(field.getModifiers()) || hasGetter(object, suffix))) {
                    field.setAccessible(true);
                    field.set(object, convert(value, field.getType()));
                    return;
                }
            }
        }
    }

    private static boolean hasGetter(Object object, String suffix) {
        for (Method method : object.getClass().getMethods()) {
            if ((method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))
                    && method.getParameterTypes().length == 0) {
                return true;
            }
        }
        return false;
    }
}
