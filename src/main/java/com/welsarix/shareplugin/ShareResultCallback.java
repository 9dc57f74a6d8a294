/*
 * Callback interface with one method for a successful share result and one for an error message.
 */
package com.welsarix.shareplugin;

/**
 * The result of SharePlugin.share; Unity hands in the implementation.
 */
public interface ShareResultCallback {
  void onSuccess(String result);

  void onError(String message);
}
