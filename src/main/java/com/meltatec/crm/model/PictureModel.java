/*
 * Plain holder filled from the upload answer's JSON.
 */
package com.meltatec.crm.model;

/**
 * An uploaded picture: its storage key, its URL and its id.
 */
public class PictureModel {
    public String ossKey;
    public String ossUrl;
    public String id;
}
