// Part of the Firestore stand-in (firebase-firestore is not served): turns what the app writes
// into stored values the way Firestore stores them (whole numbers as Long, decimals as Double,
// beans as maps of their getters' properties, serverTimestamp() as the write's Date) and maps
// stored documents back onto beans through their setters. A getter getFoo()/isFoo() writes
// property "foo", setFoo(x) reads it; a property whose getter or field is @Exclude is skipped.
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        return (Map<String, Object>) encode(data);
    }

    static Map<String, Object> copy(Map<String, Object> data) {
        return encodeDocument(data);
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof FieldValue) return new Date();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into its string here, where Firestore rejects maps whose keys
                // are not strings.
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Iterable<?>) value) list.add(encode(item));
            return list;
        }
        // Only getters are read here; Firestore also writes public fields, and it rejects arrays,
        // which come out here as empty maps.
        Map<String, Object> bean = new TreeMap<>();
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (getter.getReturnType() == boolean.class || getter.getReturnType() == Boolean.class)) {
                property = name.substring(2);
            }
            if (property == null || getter.getParameterTypes().length > 0 || Modifier.isStatic(getter.getModifiers())) continue;
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            if (excluded(value.getClass(), getter, property)) continue;
            try {
                bean.put(property, encode(getter.invoke(value)));
            } catch (Exception e) {
                throw new IllegalArgumentException("Firestore stand-in: cannot read " + name + " of " + value.getClass(), e);
            }
        }
        return bean;
    }

    private static boolean excluded(Class<?> type, Method getter, String property) {
        if (getter.isAnnotationPresent(Exclude.class)) return true;
        Field field = field(type, property);
        return field != null && field.isAnnotationPresent(Exclude.class);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) return field;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object old = into.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                into.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Values of different types, or a null, throw here (ClassCastException or
        // NullPointerException), where Firestore orders mixed types by a fixed type order.
        return ((Comparable<Object>) a).compareTo(b);
    }

    static Object fromJson(Object json) throws Exception {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return list;
        }
        return json;
    }

    /** Maps a stored value onto the given type; a map onto a bean by its setters (or fields). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object decode(Object value, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (value == null || raw == Object.class || raw.isInstance(value) && !(value instanceof Iterable || value instanceof Map)) {
            return value;
        }
        // Any stored value becomes its string here, where Firestore fails to map a non-string onto
        // a String property.
        if (raw == String.class) return String.valueOf(value);
        if (raw == int.class || raw == Integer.class) return ((Number) value).intValue();
        if (raw == long.class || raw == Long.class) return ((Number) value).longValue();
        if (raw == double.class || raw == Double.class) return ((Number) value).doubleValue();
        if (raw == float.class || raw == Float.class) return ((Number) value).floatValue();
        if (raw == boolean.class) return value;
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, (String) value);
        Type[] arguments = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(decode(item, arguments[0]));
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), decode(entry.getValue(), arguments[1]));
            }
            return map;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                set(bean, entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Firestore stand-in: cannot map a document onto " + raw, e);
        }
    }

    private static void set(Object bean, String property, Object value) throws ReflectiveOperationException {
        Field field = field(bean.getClass(), property);
        if (field != null && field.isAnnotationPresent(Exclude.class)) return;
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1 && !method.isAnnotationPresent(Exclude.class)) {
                if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                    method.invoke(bean, decode(value, method.getGenericParameterTypes()[0]));
                }
                return;
            }
        }
        if (field != null && (value != null || !field.getType().isPrimitive())) {
            field.setAccessible(true);
            field.set(bean, decode(value, field.getGenericType()));
        }
    }
}
