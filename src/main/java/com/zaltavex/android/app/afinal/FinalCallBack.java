/*
 * Contract for receiving a result with a ready FinalHttp, or a failure message.
 */
package com.zaltavex.android.app.afinal;

import net.tsz.afinal.FinalHttp;

public interface FinalCallBack {
    public void onSuccess(Object result, FinalHttp fh);

    public void onFail(String failMsg);
}
