// In-memory stand-in for Firebase Realtime Database: a copy of the value at a location, taken when the event was made.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /** The raw value: a Map for an inner node, else String, Long, Double or Boolean; null when absent. */
    public Object getValue() {
        // Never a List here, whereas Firebase may give one for integer keys.
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            }
        }
        return new DataSnapshot(ref.child(path), node);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** A model made with its no-argument constructor, its fields filled by name. */
    public <T> T getValue(Class<T> type) {
        try {
            return type.cast(convert(value, type));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make " + type.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> type) throws ReflectiveOperationException {
        if (v == null || type.isInstance(v)) {
            return v;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
        }
        if (v instanceof Boolean && type == boolean.class) {
            return v;
        }
        if (!(v instanceof Map) || type.isPrimitive()) {
            throw new RuntimeException("Cannot convert " + v.getClass().getName() + " to " + type.getName());
        }
        Object bean = type.getDeclaredConstructor().newInstance();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Object child = ((Map<?, ?>) v).get(f.getName());
                if (child != null && !Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    f.set(bean, convert(child, f.getType()));
                }
            }
        }
        return bean;
    }
}
