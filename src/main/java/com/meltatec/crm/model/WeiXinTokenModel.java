/*
 * Holds six token values (access_token, expires_in, refresh_token, openid, scope and unionid) and
 * carries them across Android Parcels. writeToParcel writes them in a fixed order. The nested
 * Creator, exposed through CREATOR, reads them back in that same order and passes them to the
 * constructor. The constructor and the String setters reject null with Objects.requireNonNull, but
 * the public fields can still be assigned directly.
 */
package com.meltatec.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class WeiXinTokenModel implements Parcelable {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    /**
     * Every String argument goes through Objects.requireNonNull with its own name. expires_in is a plain int
     * and is not passed to it.
     */
    public WeiXinTokenModel(String access_token, int expires_in, String refresh_token, String openid, String scope, String unionid) {
        Objects.requireNonNull(access_token, "access_token");
        Objects.requireNonNull(refresh_token, "refresh_token");
        Objects.requireNonNull(openid, "openid");
        Objects.requireNonNull(scope, "scope");
        Objects.requireNonNull(unionid, "unionid");
        this.access_token = access_token;
        this.expires_in = expires_in;
        this.refresh_token = refresh_token;
        this.openid = openid;
        this.scope = scope;
        this.unionid = unionid;
    }

    public final String getAccess_token() {
        return access_token;
    }

    public final int getExpires_in() {
        return expires_in;
    }

    public final String getOpenid() {
        return openid;
    }

    public final String getRefresh_token() {
        return refresh_token;
    }

    public final String getScope() {
        return scope;
    }

    public final String getUnionid() {
        return unionid;
    }

    public final void setAccess_token(String access_token) {
        // The "<set-?>" label becomes the message of the NullPointerException thrown for a null
        // argument, and every String setter uses the same label.
        Objects.requireNonNull(access_token, "<set-?>");
        this.access_token = access_token;
    }

    public final void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public final void setOpenid(String openid) {
        Objects.requireNonNull(openid, "<set-?>");
        this.openid = openid;
    }

    public final void setRefresh_token(String refresh_token) {
        Objects.requireNonNull(refresh_token, "<set-?>");
        this.refresh_token = refresh_token;
    }

    public final void setScope(String scope) {
        Objects.requireNonNull(scope, "<set-?>");
        this.scope = scope;
    }

    public final void setUnionid(String unionid) {
        Objects.requireNonNull(unionid, "<set-?>");
        this.unionid = unionid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in Creator.createFromParcel. Adding,
        // removing or reordering a write without changing the reads there puts values into the
        // wrong fields.
        Objects.requireNonNull(parcel, "parcel");
        parcel.writeString(access_token);
        parcel.writeInt(expires_in);
        parcel.writeString(refresh_token);
        parcel.writeString(openid);
        parcel.writeString(scope);
        parcel.writeString(unionid);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances from a Parcel, so
     * this field must keep its name.
     */
    public static final Parcelable.Creator CREATOR = new WeiXinTokenModel.Creator();

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Objects.requireNonNull(in, "in");
            String accessToken = in.readString();
            int expiresIn = in.readInt();
            // Java evaluates arguments left to right, so the four inline readString calls read
            // refresh_token, openid, scope and unionid in write order. If any string read back is
            // null, the constructor throws NullPointerException.
            return new WeiXinTokenModel(accessToken, expiresIn, in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new WeiXinTokenModel[size];
        }
    }
}
