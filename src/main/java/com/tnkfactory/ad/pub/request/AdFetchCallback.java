package com.tnkfactory.ad.pub.request;

/**
 * Receives a request's result on the main thread. Results arrive at onResult, which hands them
 * to onSuccess and then onLoaded; errors arrive at onError, which hands them to onFailure.
 * A caller overrides the one name it uses.
 */
public abstract class AdFetchCallback {
    public void onResult(Object result) {
        onSuccess(result);
    }

    public void onSuccess(Object result) {
        onLoaded(result);
    }

    public void onLoaded(Object result) {
    }

    public void onError(Throwable e) {
        onFailure(e);
    }

    public void onFailure(Throwable e) {
    }
}
