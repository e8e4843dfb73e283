/*
 * Plain public fields filled from one entry of the backend's country list.
 */
package com.meltatec.crm.model;

/**
 * One row of the backend's country list.
 */
public class CountryCodeModel {
    public String countryCode;
    public String countryName;
    public int phoneLength;
}
