/*
 * A HashMapNull subtype with no added members, filled with reset-password fields before sending.
 */
package com.meltatec.crm.activity

import com.meltatec.crm.networks.HashMapNull

class ModifyPasswordParams : HashMapNull()
