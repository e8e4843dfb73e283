/*
 * Holds the target URL given at construction.
 */
package com.meltatec.crm.model;

/**
 * The page's request to open another installed app at a URL.
 */
public class ThirdSelect {
    public String url;

    public ThirdSelect(String url) {
        this.url = url;
    }
}
