/*
 * Plain fields filled from the token JSON; expires_in is read as a long, and the others as
 * strings.
 */
package com.meltatec.crm.model;

/**
 * The token endpoint's answer (password and refresh_token grants).
 */
public class LoginModel {
    public String access_token;
    public String refresh_token;
    public long expires_in;
    public String login_name;
    public String login_type;
    public String name;
    public String user_id;
    public String company_code;
}
