/*
 * Plain public fields filled from the login pre-check's JSON.
 */
package com.meltatec.crm.model;

/**
 * The login pre-check's data: where the account belongs, its id and mobile number.
 */
public class IsLoginModel {
    public String usercenterUrl;
    public String id;
    public String mobile;
}
