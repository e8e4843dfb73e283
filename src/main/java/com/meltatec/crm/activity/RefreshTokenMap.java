/*
 * Carries the fields of one token request, such as grant_type plus either refresh_token or
 * password and username, which StartActivity.refreshToken fills and hands to requestToken. Every
 * Object-keyed lookup first checks the key's type and forwards only a String or null to a String
 * overload, and that overload reaches the HashMapNull storage. The view and size methods likewise
 * go through public getters that call the superclass.
 */
package com.meltatec.crm.activity;

import com.meltatec.crm.networks.HashMapNull;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * desc:刷新token的请求参数
 */

public final class RefreshTokenMap extends HashMapNull {

    @Override
    public final Set<String> keySet() {
        return getKeys();
    }

    @Override
    public final Collection<Object> values() {
        return getValues();
    }

    @Override
    public final Set<Map.Entry<String, Object>> entrySet() {
        return getEntries();
    }

    @Override
    public final int size() {
        return getSize();
    }

    // Object 参数的方法只把 String 键(或 null)转给 String 参数的重载
    @Override
    public final boolean containsKey(Object o) {
        // Any other key type answers false here without looking at the stored entries; get,
        // getOrDefault and both remove forms below use the same gate and return null, the default
        // or false.
        if (o == null || o instanceof String) {
            return containsKey((String) o);
        }
        return false;
    }

    public boolean containsKey(String s) {
        return super.containsKey(s);
    }

    @Override
    public final Object get(Object o) {
        if (o == null || o instanceof String) {
            return get((String) o);
        }
        return null;
    }

    public Object get(String s) {
        return super.get(s);
    }

    @Override
    public final Object getOrDefault(Object o, Object def) {
        if (o == null || o instanceof String) {
            return getOrDefault((String) o, def);
        }
        return def;
    }

    public Object getOrDefault(String s, Object def) {
        return super.getOrDefault(s, def);
    }

    @Override
    public final Object remove(Object o) {
        if (o == null || o instanceof String) {
            return remove((String) o);
        }
        return null;
    }

    public Object remove(String s) {
        return super.remove(s);
    }

    @Override
    public final boolean remove(Object o, Object value) {
        if (o == null || o instanceof String) {
            return remove((String) o, value);
        }
        return false;
    }

    public boolean remove(String s, Object value) {
        return super.remove(s, value);
    }

    /**
     * Raw-typed views of the superclass storage; the final keySet, values, entrySet and size
     * overrides above return these.
     */
    public Set getEntries() {
        return super.entrySet();
    }

    public Set getKeys() {
        return super.keySet();
    }

    public int getSize() {
        return super.size();
    }

    public Collection getValues() {
        return super.values();
    }
}
