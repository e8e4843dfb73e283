/*
 * Subclass of HashMapNull with no added members, so it behaves exactly like HashMapNull.
 */
package com.meltatec.crm.activity

import com.meltatec.crm.networks.HashMapNull

internal class EntryMap : HashMapNull()
