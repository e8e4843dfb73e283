/*
 * Turns an Rx tick index into ticks left from a fixed total: with 60, tick 3 maps to 57.
 */
package com.meltatec.crm.activity

import io.reactivex.functions.Function

class CountdownMapper(private val total: Long) : Function<Long, Long> {
    private fun remaining(it: Long): Long = total - it
    override fun apply(it: Long): Long {
        return remaining(it)
    }
}
