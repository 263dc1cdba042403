/*
 * Callbacks for one AsyncTaskEntry request, each given the caller's id.
 */
package com.dalrolia.sdk.asyntasks;

public interface AsyncTaskEntryDelegate {
    void onStart(int id);

    void onSuccess(int id, String content);

    void onFailure(int id, String error);
}
