/*
 * Accepts a String value from the callback and discards it.
 */
package app.message;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * 刷新首页回调
 */
final class RefreshCallback implements ValueCallback<String> {
  @Override
  public void onReceiveValue(String value) {

  }
}
