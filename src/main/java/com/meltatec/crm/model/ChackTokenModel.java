/*
 * Plain fields filled from the token check's JSON; every value, exp included, is kept as a string.
 */
package com.meltatec.crm.model;

/**
 * The token check's answer; exp is the token's expiry time in seconds since the epoch.
 */
public class ChackTokenModel {
    public String exp;
    public String login_name;
    public String login_type;
    public String name;
    public String user_id;
}
