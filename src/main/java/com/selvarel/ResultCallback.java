/*
 * Callback handed a single result object of any type.
 */
package com.selvarel;

public interface ResultCallback {
    void onResult(Object result);
}
