/*
 * Display row that stores its two strings exactly as the constructor receives them.
 */
package com.meltatec.crm.model;

/**
 * One row of the country picker: the calling code as shown ("+86") and the country's name.
 */
public class CountryCodeSelectModel {
    public String countryCode;
    public String countryName;

    public CountryCodeSelectModel(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }
}
