/*
 * Part of the plain stand-in for the QQ SDK (com.tencent.tauth), which the Maven registry does not serve;
 * written from the app's calls: the answer to a QQ sign-in, user-info or share call.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
