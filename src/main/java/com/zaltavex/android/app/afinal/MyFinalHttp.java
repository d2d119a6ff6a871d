/*
 * Supplies afinal FinalHttp clients that carry a bearer token, fetching the token first when none
 * is held. getFinalHttp checks access_token: when it is empty, httpConn posts a password-grant
 * token request authorised with Basic client credentials, stores the returned access_token and
 * then hands a bearer client to the callback. Otherwise the callback gets a bearer client at once.
 * Callers receive SUCCESS with the client through onSuccess, or FAILURE through onFail, and when a
 * token is fetched this happens only after the request completes.
 */
package com.zaltavex.android.app.afinal;

import android.content.Context;
import android.util.Log;

import com.zaltavex.android.base.C;
import com.zaltavex.android.service.Base64;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;

public class MyFinalHttp {
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";

    /**
     * A single encoder shared by every token request.
     */
    private static Md5PasswordEncoder passwordEncoder = new Md5PasswordEncoder();

    /**
     * 获取FinalHttp
     * 
     * @param context
     * @param callBack
     */
    public static void getFinalHttp(Context context, final FinalCallBack callBack) {
        // An empty token means none has been fetched yet; any non-empty token is reused as it is.
        if (C.access_token.equals("")) {
            httpConn(callBack);
        }
        else {
            callBack.onSuccess(SUCCESS, getHttp());
        }
    }

    /**
     * 登录凭证
     * 
     * @return
     */
    public static FinalHttp getHttp() {
        FinalHttp fh = new FinalHttp();
        // access_token is read at call time, so the token "abc" gives the header "Bearer abc", and
        // each call picks up the latest stored token.
        fh.addHeader("Authorization", String.format("%s %s", "Bearer", C.access_token));
        return fh;
    }

    /**
     * 获取服务器anthorization服务
     * 
     * @param callBack
     */
    public static void httpConn(final FinalCallBack callBack) {
        FinalHttp fh = new FinalHttp();
        try {
            // Joins the client id and secret as "id:secret", Base64-encodes the UTF-8 bytes and
            // builds the Basic header value from the encoded bytes.
            fh.addHeader("Authorization", String.format("Basic %s", new String(
                    Base64.encode(String.format("%s:%s", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET").getBytes("UTF-8")), "UTF-8")));
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only wraps the
            // checked exception.
            throw new IllegalStateException(e);
        }
        AjaxParams params = new AjaxParams();
        params.put("username", C.userName);
        // 与登录界面相同：密码以账号为盐编码
        params.put("password", passwordEncoder.encodePassword(C.passWord, C.userName));
        params.put("grant_type", "password");
        params.put("scope", "read,write");
        // 与登录界面相同用POST表单提交，密码不进URL
        fh.post(C.getTokenUrl(), params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                Log.i("UserLoginService---->", "获取数据成功");
                try {
                    // The token is stored before the callback runs, so getHttp inside it already
                    // uses the new value. A response without "access_token" throws a
                    // JSONException, which is rethrown as IllegalStateException without calling
                    // the callback.
                    C.access_token = new JSONObject(result.toString()).getString("access_token");
                    callBack.onSuccess(SUCCESS, getHttp());
                    Log.i("UserLoginService---->", "access_token received");
                }
                catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.i("UserLoginService---->", "获取数据失败");
                // The caller receives only the FAILURE constant, not strMsg or the throwable.
                callBack.onFail(FAILURE);
                super.onFailure(t, strMsg);
            }
        });
    }
}
