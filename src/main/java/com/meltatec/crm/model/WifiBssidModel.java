/*
 * Plain holder for a BSSID string and an SSID string, both public.
 */
package com.meltatec.crm.model;

public class WifiBssidModel {
    public String BSSID;
    public String SSID;
}
