/*
 * Plain holder for a single public string field named func.
 */
package com.meltatec.crm.model;

public class funcvalue {
    public String func;
}
