/*
 * HashMap of String to Object whose put skips any value that StringUtils.isEmpty reports as empty
 * in string form, returning "" instead of storing it.
 */
package com.meltatec.crm.networks;

import app.util.StringUtils;

import java.util.HashMap;

public class HashMapNull extends HashMap<String, Object> {

    @Override
    public Object put(String key, Object value) {

        // value.toString() is called before anything else, so a null value throws
        // NullPointerException.
        return StringUtils.isEmpty(value.toString()) ? "" : super.put(key, value);
    }

    public HashMapNull() {

    }

    public HashMapNull(HashMapNull map) {
        super(map);
    }
}
