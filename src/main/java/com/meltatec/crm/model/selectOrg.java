/*
 * Serializable holder of public string fields that mixes organization and membership values with
 * message, object, password and lang. It has no methods or logic of its own.
 */
package com.meltatec.crm.model;

import java.io.Serializable;

public class selectOrg implements Serializable {


    public String id;

    public String code;
    public String name;
    public String shortName;
    public String memberType;
    public String memberStatus;
    public String validFromTime;
    public String validToTime;
    public String memberId;
    public String organizationName;
    public String orgId;
    public String status;


    public String message;
    public String object;

    public String password;
    public String lang;
}
