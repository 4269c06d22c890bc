package com.app.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of model objects, per class, keyed by the value of one field of the class.
 * Only classes set up with {@link #cacheOnField} are cached; for others every call is a no-op
 * (contents() is false, getCacheValue() is null).
 */
public class ModelCache {

    private static ModelCache instance;

    private final Map<Class<?>, ClassCache> caches = new HashMap<>();

    /**
     * Lazily created; synchronized so two threads cannot build two instances.
     */
    public static synchronized ModelCache instance() {
        if (instance == null) {
            instance = new ModelCache();
        }
        return instance;
    }

    private ModelCache() {
    }

    /**
     * Caches objects of cls by the value of field, keeping the newest maxCount entries.
     *
     * @param accessOrder true: a lookup (contents) refreshes an entry, so the least recently used
     *                    one goes first; false: the oldest added goes first
     */
    public synchronized void cacheOnField(Class<?> cls, String field, int maxCount, boolean accessOrder) {
        Field f = findField(cls, field);
        if (f == null) {
            MLog.e("ModelCache", "no field " + field + " on " + cls.getName());
            return;
        }
        // Calling this again for the same class replaces its cache and drops its entries.
        caches.put(cls, new ClassCache(f, maxCount, accessOrder));
    }

    public synchronized void addCache(Object object) {
        // A List is cached item by item, and nested lists are walked too; items of classes not set
        // up are skipped.
        if (object instanceof List) {
            for (Object item : (List<?>) object) {
                addCache(item);
            }
            return;
        }
        ClassCache cache = cacheOf(object);
        if (cache == null) {
            return;
        }
        String key = cache.keyOf(object);
        // Objects whose key field is null are never cached.
        if (key != null) {
            // The same key replaces the older object. With accessOrder true this also moves the
            // entry to the newest end.
            cache.entries.put(key, object);
        }
    }

    /**
     * True when an object with the same key is cached.
     */
    public synchronized boolean contents(Object object) {
        ClassCache cache = cacheOf(object);
        if (cache == null) {
            return false;
        }
        String key = cache.keyOf(object);
        // Only keys are compared, not the objects. With accessOrder true this get() counts as a
        // use and delays eviction.
        return key != null && cache.entries.get(key) != null;
    }

    /**
     * The key (field value) this object is cached under, or null.
     */
    public synchronized String getCacheValue(Object object) {
        ClassCache cache = cacheOf(object);
        return cache == null ? null : cache.keyOf(object);
    }

    public synchronized void remove(Object object) {
        ClassCache cache = cacheOf(object);
        if (cache == null) {
            return;
        }
        String key = cache.keyOf(object);
        if (key != null) {
            cache.entries.remove(key);
        }
    }

    /**
     * Drops every cached object of this class; the class stays set up for caching.
     */
    public synchronized void removeAll(Class<?> cls) {
        ClassCache cache = caches.get(cls);
        if (cache != null) {
            cache.entries.clear();
        }
    }

    private ClassCache cacheOf(Object object) {
        if (object == null) {
            return null;
        }
        // The class must match exactly; instances of a subclass of a set-up class are not cached.
        return caches.get(object.getClass());
    }

    private static Field findField(Class<?> cls, String name) {
        // Superclasses are searched as well, so the key field may be inherited; the declaration
        // nearest to cls wins.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static class ClassCache {
        final Field field;
        final LinkedHashMap<String, Object> entries;

        ClassCache(Field field, final int maxCount, boolean accessOrder) {
            this.field = field;
            this.entries = new LinkedHashMap<String, Object>(16, 0.75f, accessOrder) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                    // Checked after each put. maxCount 100 keeps the newest 100; maxCount 0 or
                    // less evicts every entry as soon as it is added.
                    return size() > maxCount;
                }
            };
        }

        String keyOf(Object object) {
            try {
                Object value = field.get(object);
                // Keys are the field value as text, for example an int field 7 gives the key "7".
                return value == null ? null : String.valueOf(value);
            } catch (IllegalAccessException e) {
                return null;
            }
        }
    }
}
