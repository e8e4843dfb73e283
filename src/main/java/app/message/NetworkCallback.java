/*
 * Accepts a String value from the callback and discards it.
 */
package app.message;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * 网络链接回调
 */
final class NetworkCallback implements ValueCallback<String> {
  @Override
  public void onReceiveValue(String value) {
  }
}
