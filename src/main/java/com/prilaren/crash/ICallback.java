/*
 * Delivers one asynchronous result; CrashRecorder invokes it on its worker thread.
 */
package com.prilaren.crash;

public interface ICallback<T> {

    void onResult(T result);
}
