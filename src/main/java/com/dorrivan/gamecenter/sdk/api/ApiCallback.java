package com.dorrivan.gamecenter.sdk.api;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

/**
 * 接口回调
 * <p>Failures arrive as onError(String), onError(int resId) or onFailure; each is handed on to
 * onFailure and from there to onFailed, so a receiver may override either onFailure or onFailed.
 * The payload of a failure is always a String.</p>
 */
public abstract class ApiCallback {

    public abstract void onSuccess(Object result);

    /**
     * Empty by default, so a failure is dropped unless onFailure or onFailed is overridden.
     */
    public void onFailed(Object result) {
    }

    public void onFailure(Object result) {
        onFailed(result);
    }

    public void onError(String message) {
        onFailure(message);
    }

    /**
     * The string resource id is turned into its text first.
     */
    public void onError(int resId) {
        // Needs DybSdkMatrix.getActivity() to return an Activity, since its result is
        // dereferenced.
        onError(DybSdkMatrix.getActivity().getString(resId));
    }
}
