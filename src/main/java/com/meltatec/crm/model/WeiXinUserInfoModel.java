/*
 * Holds a user profile record (ids, nickname, sex, language, location strings, an avatar URL
 * string and a privilege list) and carries it across Android Parcels. writeToParcel writes nine
 * strings, with the sex int third, and ends with the privilege list. The nested Creator, exposed
 * through CREATOR, reads those values back in the same sequence and passes them to the
 * constructor. The constructor and every reference setter reject null with Objects.requireNonNull,
 * but the public fields can still be assigned directly.
 */
package com.meltatec.crm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import java.util.List;

public final class WeiXinUserInfoModel implements Parcelable {

    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
    /**
     * The constructor, setter and getter store and return this list by reference without copying
     * it, so a later change to the caller's list is visible through this object.
     */
    public List<String> privilege;

    /**
     * Every reference argument, including privilege, goes through Objects.requireNonNull. sex is a plain int
     * and is not passed to it.
     */
    public WeiXinUserInfoModel(String openid, String nickname, int sex, String language, String city, String province, String country, String headimgurl, String unionid, List<String> privilege) {
        Objects.requireNonNull(openid, "openid");
        Objects.requireNonNull(nickname, "nickname");
        Objects.requireNonNull(language, "language");
        Objects.requireNonNull(city, "city");
        Objects.requireNonNull(province, "province");
        Objects.requireNonNull(country, "country");
        Objects.requireNonNull(headimgurl, "headimgurl");
        Objects.requireNonNull(unionid, "unionid");
        Objects.requireNonNull(privilege, "privilege");
        this.openid = openid;
        this.nickname = nickname;
        this.sex = sex;
        this.language = language;
        this.city = city;
        this.province = province;
        this.country = country;
        this.headimgurl = headimgurl;
        this.unionid = unionid;
        this.privilege = privilege;
    }

    public final String getCity() {
        return city;
    }

    public final String getCountry() {
        return country;
    }

    public final String getHeadimgurl() {
        return headimgurl;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getOpenid() {
        return openid;
    }

    public final List<String> getPrivilege() {
        return privilege;
    }

    public final String getProvince() {
        return province;
    }

    public final int getSex() {
        return sex;
    }

    public final String getUnionid() {
        return unionid;
    }

    public final void setCity(String city) {
        Objects.requireNonNull(city, "<set-?>");
        this.city = city;
    }

    public final void setCountry(String country) {
        Objects.requireNonNull(country, "<set-?>");
        this.country = country;
    }

    public final void setHeadimgurl(String headimgurl) {
        Objects.requireNonNull(headimgurl, "<set-?>");
        this.headimgurl = headimgurl;
    }

    public final void setLanguage(String language) {
        Objects.requireNonNull(language, "<set-?>");
        this.language = language;
    }

    public final void setNickname(String nickname) {
        Objects.requireNonNull(nickname, "<set-?>");
        this.nickname = nickname;
    }

    public final void setOpenid(String openid) {
        Objects.requireNonNull(openid, "<set-?>");
        this.openid = openid;
    }

    public final void setPrivilege(List<String> privilege) {
        Objects.requireNonNull(privilege, "<set-?>");
        this.privilege = privilege;
    }

    public final void setProvince(String province) {
        Objects.requireNonNull(province, "<set-?>");
        this.province = province;
    }

    public final void setSex(int sex) {
        this.sex = sex;
    }

    public final void setUnionid(String unionid) {
        Objects.requireNonNull(unionid, "<set-?>");
        this.unionid = unionid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings, an int and a string list are written, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Creator.createFromParcel reads in exactly this sequence: openid, nickname, sex, then six
        // strings, then the list. Both methods must change together, or values land in the wrong
        // fields.
        Objects.requireNonNull(parcel, "parcel");
        parcel.writeString(openid);
        parcel.writeString(nickname);
        parcel.writeInt(sex);
        parcel.writeString(language);
        parcel.writeString(city);
        parcel.writeString(province);
        parcel.writeString(country);
        parcel.writeString(headimgurl);
        parcel.writeString(unionid);
        parcel.writeStringList(privilege);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances from a Parcel, so
     * the name must stay.
     */
    public static final Parcelable.Creator CREATOR = new WeiXinUserInfoModel.Creator();

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Objects.requireNonNull(in, "in");
            String openid = in.readString();
            String nickname = in.readString();
            int sex = in.readInt();
            // Because arguments are evaluated left to right, the six readString calls fill
            // language, city, province, country, headimgurl and unionid, and createStringArrayList
            // then rebuilds privilege as an ArrayList. If a string or the list reads back as null,
            // the constructor throws NullPointerException.
            return new WeiXinUserInfoModel(openid, nickname, sex, in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.createStringArrayList());
        }

        @Override
        public final Object[] newArray(int size) {
            return new WeiXinUserInfoModel[size];
        }
    }
}
