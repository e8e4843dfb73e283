/*
 * Part of the plain stand-in for the QQ SDK (com.tencent.connect), written for the app's QQ share helper:
 * the keys and values of the Bundle given to Tencent.shareToQzone.
 */
package com.tencent.connect.share;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
