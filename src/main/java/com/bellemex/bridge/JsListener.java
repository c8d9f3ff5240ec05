/*
 * Callback pair through which the web view bridge hands script results and script-sent messages to
 * native code.
 */
package com.bellemex.bridge;

public interface JsListener {
    void onResult(String result);
    void onMessage(String message);
}
