/*
 * Plain holder of a place name with its latitude and longitude.
 */
package com.meltatec.crm.model;

/**
 * A location fix as the page receives it.
 */
public class LocationModel {
    public String locationName;
    public double latitude;
    public double longitude;
}
