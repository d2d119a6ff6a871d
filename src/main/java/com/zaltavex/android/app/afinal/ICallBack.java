/*
 * Contract for an operation ending in a result object or a failure message.
 */
package com.zaltavex.android.app.afinal;

public interface ICallBack {
    public void onSuccess(Object result);

    public void onFail(String failMsg);
}
