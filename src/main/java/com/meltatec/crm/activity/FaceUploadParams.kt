/*
 * A HashMapNull subclass whose overrides all forward unchanged to the parent, so every lookup,
 * removal, default and view behaves exactly as in HashMapNull. Any null handling or key rules come
 * from the parent class alone.
 */
package com.meltatec.crm.activity

import com.meltatec.crm.networks.HashMapNull

class FaceUploadParams : HashMapNull() {
    override fun containsKey(key: String): Boolean { return super.containsKey(key) }
    override fun get(key: String): Any? { return super.get(key) }
    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>> get() = super.entries
    override val keys: MutableSet<String> get() = super.keys
    override fun getOrDefault(key: String, default: Any): Any { return super.getOrDefault(key, default) }
    override val size: Int get() = super.size
    override val values: MutableCollection<Any> get() = super.values
    override fun remove(key: String): Any? { return super.remove(key) }
    override fun remove(key: String, value: Any): Boolean { return super.remove(key, value) }
}
