/*
 * Background service that fetches new messages over HTTP and listens on a socket for pushed lines.
 * onCreate prepares a notification template and a tap intent for IhealthFragmentActivity, then
 * starts the listener thread, and each onStartCommand runs getData. Pushed lines travel from the
 * socket thread to the handler as message objects, and the handler shows one notification per
 * line. getData saves fetched messages through SaveMessage, records the newest update time for the
 * current user, and sets C.loadMessage to true whatever the outcome.
 */
package com.zaltavex.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zaltavex.android.IhealthFragmentActivity;
import com.zaltavex.android.R;
import com.zaltavex.android.app.afinal.FinalCallBack;
import com.zaltavex.android.app.afinal.MyFinalHttp;
import com.zaltavex.android.base.C;
import com.zaltavex.android.data.IhealthShare;
import com.zaltavex.android.data.IhealthSharePreference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginService extends Service {
    private IhealthSharePreference ip;

    /**
     * Never assigned, so onStartCommand returns 0, which equals START_STICKY_COMPATIBILITY.
     */
    int mStartMode;

    /**
     * Time marker appended to the fetch URL; "0" is used when none is stored for the current user.
     */
    String lastUpdateTime = "0";

    Boolean ton = false;

    private Notification mNotification = null;

    private boolean loaded = false;

    private NotificationManager mNotifyManager = null;

    private String line = "";

    private Intent mIntent = null;

    private PendingIntent mPendingIntent = null;

    /**
     * Start of the id sequence the handler uses for push notifications; it only grows while this
     * service instance lives.
     */
    private int messageNotificationID = 1000;

    /**
     * Created in a field initializer with no looper argument, so it binds to the thread that
     * constructs the service, the main thread, where notifications are posted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 用消息带来的那一行，不读线程随后改写的line字段
            String line = (String) msg.obj;
            // Lines equal to "true" or empty produce no notification, matching the socket thread's
            // own filter, and are only logged.
            if (line.equals("true") || line.equals("")) {
            } else {
                // Builds a fresh notification that copies icon, ticker and defaults from the
                // current mNotification, which then serves as the template for the next push.
                mNotification = new Notification.Builder(UserLoginService.this)
                        .setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText)
                        .setDefaults(mNotification.defaults).setContentTitle("新消息")
                        .setContentText("医院通知").setContentIntent(mPendingIntent).build();
                // messageNotificationID用来标识这条通知，每次递增
                mNotifyManager.notify(messageNotificationID,mNotification);
                messageNotificationID = messageNotificationID + 1;
            }
            Log.i("PDA", "----->" + line);
        };
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mNotification = new Notification();
        mNotification.icon = R.drawable.logo;
        mNotification.tickerText = "新消息！"; // 提示信息

        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotifyManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        mIntent = new Intent(this, IhealthFragmentActivity.class);
        mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
        // The socket thread starts once per service creation, not once per start command.
        startPushListener();

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UserLoginService---->", "onStart");
        // Every start command triggers a fresh fetch, so repeated starts while the service runs
        // each load messages again.
        getData();
        return mStartMode;

    }

    public void onStart() {
    }

    /**
     * loaded changes only inside the callbacks, so the value returned is whatever they last stored
     * when the return runs, which may not reflect this request.
     */
    private boolean getData() {

        MyFinalHttp.getFinalHttp(UserLoginService.this, new FinalCallBack() {

            @Override
            public void onSuccess(Object s, FinalHttp fh) {
                System.out.println(C.uid + "   haha");
                // An empty stored time for the current C.uid is replaced by "0" before it is sent
                // as the marker.
                if (IhealthShare.getStringData(UserLoginService.this, C.uid,
                        "updatetime").equals("")) {
                    lastUpdateTime = "0";
                } else {
                    lastUpdateTime = IhealthShare.getStringData(
                            UserLoginService.this, C.uid,
                            "updatetime");
                }
                System.out.println(lastUpdateTime + "iiiiiiiiiiiiiiii");
                fh.get("http://203.0.113.10:9000/smartmessage/smartmessages/my/" + lastUpdateTime, new AjaxCallBack<Object>() {
                    public void onLoading(long count, long current) {
                        Log.i("进程速度", current + "/" + count);
                    }

                    public void onSuccess(Object s) {
                        SaveMessage messageSaver = new SaveMessage(
                                UserLoginService.this);
                        Log.i("成功", "jinlailejjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
                        loaded = true;
                        try {
                            JSONObject jo = new JSONObject(s.toString());
                            // getString throws JSONException rather than returning null when the
                            // key is missing, so the catch below handles an absent messages key.
                            if (jo.getString("messages") != null) {
                                messageSaver.saveMessage(s);
                                JSONArray messages = new JSONArray(jo.getString("messages"));
                                // Messages are saved first, and then the createDateTime of element
                                // 0 is stored in both preference stores as the next marker. An
                                // empty array throws at getJSONObject(0), which leaves the marker
                                // unchanged.
                                String updateTime = messages.getJSONObject(0)
                                        .getString("createDateTime");
                                IhealthSharePreference.putUpdateTime(
                                        UserLoginService.this, updateTime);
                                IhealthShare.putStringData(
                                        UserLoginService.this, C.uid,
                                        "updatetime", updateTime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Set on success, on HTTP failure and in onFail alike, so it signals that
                        // the fetch finished, not that it worked.
                        C.loadMessage = true;
                        Log.i("UserLoginService---->", "获取资源数据成功" + s.toString());
                        super.onSuccess(s);
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        loaded = false;
                        C.loadMessage = true;
                        Log.e("UserLoginServiceGET---->", t + strMsg);

                        super.onFailure(t, strMsg);
                    }

                });

            }

            @Override
            public void onFail(String message) {
                loaded = false;
                C.loadMessage = true;
                Log.e("UserLoginServiceGET---->", "获取数据资源失败");
                System.out.println("获取资源数据失败" + message);
            }
        });
        return loaded;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void startPushListener() {
        new Thread() {

            public void run() {
                // 连接结束或出错时关闭socket及其流
                try (Socket socket = new Socket("203.0.113.10", 6666)) {
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    Log.i("appuser", "login token sent");
                    // The login token is sent as one newline-terminated line before anything is
                    // read.
                    out.writeBytes(String.format("login token:%s\n",
                            C.access_token));
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));
                    while (true) {
                        String readLine = br.readLine();
                        // 连接已关闭
                        if (readLine == null) {
                            break;
                        }
                        // Re-encodes the line with the platform charset, then decodes those bytes
                        // as UTF-8.
                        line = new String(readLine.getBytes(), "utf-8");
                        // Only lines other than "true" or empty are posted to the handler.
                        if (line.equals("true") || line.equals("")) {
                        } else {
                            handler.sendMessage(handler.obtainMessage(0, line));
                        }
                        Log.i("ssssssssssssssss", line);
                    }

                } catch (UnknownHostException e) {
                    // On any connection error, the thread logs the error and ends; nothing in this
                    // class starts it again.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    private boolean isNetWork() {
        ConnectivityManager cManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

}
