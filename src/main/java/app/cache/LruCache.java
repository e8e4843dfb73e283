package app.cache;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The most recently used key sits at the head of keys; put drops the tail key once keys reaches
 * capacity.
 */
public final class LruCache<K, V> {

    public LinkedList<K> keys = new LinkedList<>();
    public HashMap<K, V> map = new HashMap<>();
    public int capacity;

    public LruCache() {
        this(256);
    }

    public LruCache(int max) {
        capacity = max;
    }

    public LruCache<K, V> put(K key, V value) {
        // A key already cached is moved to the head, not added twice.
        keys.remove(key);
        if (keys.size() == capacity) {
            map.remove(keys.pollLast());
        }
        map.put(key, value);
        keys.push(key);

        return this;
    }

    public V get(K key) {
        V value = map.get(key);
        // Moving the key to the head means a list scan, so cost grows with size. A key not
        // cached is not added.
        if (keys.remove(key)) {
            keys.push(key);
        }

        return value;
    }

    public void clear() {
        keys.clear();
        map.clear();
    }
}
