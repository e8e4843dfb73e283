/*
 * Names three profiles, dev, test and prod, with no further data.
 */
package com.meltatec.crm.networks;

public enum Profile {

    dev,
    test,
    prod
}
