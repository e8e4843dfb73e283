/*
 * Accepts a String value from the callback and discards it.
 */
package app.message;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * 侦听网络改变回调
 */
final class ListenCallback implements ValueCallback<String> {
  @Override
  public void onReceiveValue(String value) {

  }
}
