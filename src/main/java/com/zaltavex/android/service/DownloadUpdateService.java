/*
 * Downloads an update file in the background and then hands it to the package installer.
 * onStartCommand shows a progress notification built on a RemoteViews layout, creates MyHandler on
 * the calling thread's looper and starts downFile with the intent's "url" extra. downFile runs on
 * its own thread and reports only through messages: what 3 refreshes the progress, 2 carries the
 * finished File and 4 carries a text to toast. MyHandler then updates the notification, starts
 * installation and stops the service, so every notification and UI change happens on the handler's
 * thread.
 */
package com.zaltavex.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaltavex.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新升级服务，后台开启线程下载新版本，下载完毕后提示用户安装
 */
public class DownloadUpdateService extends Service
{
    
    private File tempFile = null;
    
    /**
     * Checked once per buffer read; when true, the loop stops and the partial file is deleted.
     */
    private boolean cancelUpdate = false;
    
    /**
     * Shared by onStartCommand and MyHandler; the handler rewrites its text and progress bar and
     * reattaches it to notification before each notify.
     */
    private RemoteViews views;
    
    private MyHandler myHandler;
    
    private Notification notification;
    
    private NotificationManager nm;
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flag, int startId)
    {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        
        nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        
        // 初始化下载任务内容views
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = this.getString(R.string.app_name) + "更新";
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        
        // RemoteViews内容的布局文件
        views = new RemoteViews(getPackageName(), R.layout.update_statusbar);
        notification.contentView = views;
        notification.contentIntent = contentIntent;
        
        // 显示下载通知
        nm.notify(notificationId, notification);
        
        // onStartCommand runs on the main thread, so this handler delivers messages there; the
        // download thread never touches views or notifications itself.
        myHandler = new MyHandler(Looper.myLooper(), this);
        
        // 开启进度条
        Message msg = myHandler.obtainMessage(3, 0);
        // The first what-3 message shows 0% before any bytes arrive, because case 3 reads
        // download_precent, which still holds 0 here.
        myHandler.sendMessage(msg);
        
        // If the extra is absent, the null URL fails inside the thread's try block and ends in the
        // generic Exception catch, which posts the failure message.
        downFile(intent.getStringExtra("url"));
        // 被系统杀死后重启时重新送来同一intent（含url），不会是null
        return START_REDELIVER_INTENT;
    }
    
    // 下载百分比
    private int download_precent = 0;
    
    // 任务ID
    private int notificationId = 0;
    
    // 下载文件
    private void downFile(final String url)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response;
                    response = client.execute(get);
                    // Any status other than 200 is turned into an IOException so that it takes the
                    // same failure path as network errors.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fos = null;
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    if (is != null)
                    {
                        File rootFile = new File(Environment.getExternalStorageDirectory(), "/zsyy");
                        if (!rootFile.exists() && !rootFile.isDirectory())
                        {
                            rootFile.mkdir();
                        }
                        // The file name is the URL's text after its last slash; for example, a URL
                        // ending in /update.apk saves to zsyy/update.apk, and a URL with no slash
                        // uses the whole string, since lastIndexOf gives -1 and -1 + 1 is 0.
                        tempFile = new File(Environment.getExternalStorageDirectory(),
                            "/zsyy/" + url.substring(url.lastIndexOf("/") + 1));
                        if (tempFile.exists())
                        {
                            tempFile.delete();
                        }
                        tempFile.createNewFile();
                        // 已读出流作为参数创建一个带有缓冲的输出流
                        bis = new BufferedInputStream(is);
                        // 创建一个新的写入流，将读取到的数据写入到文件中
                        fos = new FileOutputStream(tempFile);
                        // 已写入流作为参数创建一个带有缓冲的写入流
                        bos = new BufferedOutputStream(fos);
                        
                        long count = 0;
                        byte[] buf = new byte[1024];
                        int read = 0;// 记录读取到的大小
                        int precent = 0;
                        while ((read = bis.read(buf)) != -1)
                        {
                            if (cancelUpdate)
                            {
                                break;
                            }
                            
                            bos.write(buf, 0, read);
                            count += read;
                            
                            // This is the truncated percent of the content length received so far;
                            // for example, 52,000 of 1,000,000 bytes gives 5.
                            precent = (int)(((double)count / length) * 100);
                            // 每下载完成5%就通知任务栏进行修改下载进度
                            if (precent - download_precent >= 5)
                            {
                                download_precent = precent;
                                Message msg = myHandler.obtainMessage(3, precent);
                                myHandler.sendMessage(msg);
                            }
                        }
                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                        is.close();
                        bis.close();
                    }
                    // Completion or cancellation is decided only after the streams are closed, so
                    // the installer never receives a file that is still being written.
                    if (!cancelUpdate)
                    {
                        // 下载完成
                        Message msg = myHandler.obtainMessage(2, tempFile);
                        myHandler.sendMessage(msg);
                    }
                    else
                    {
                        tempFile.delete();
                        Message msg = myHandler.obtainMessage(4, "已取消下载更新文件！");
                        myHandler.sendMessage(msg);
                    }
                }
                catch (ClientProtocolException e)
                {
                    // ClientProtocolException is a subclass of IOException, so it has to be caught
                    // first; all three handlers post the same what-4 failure text.
                    Message msg = myHandler.obtainMessage(4, "下载更新文件失败！");
                    myHandler.sendMessage(msg);
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    // 下载失败
                    Message msg = myHandler.obtainMessage(4, "下载更新文件失败！");
                    myHandler.sendMessage(msg);
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // 下载失败
                    Message msg = myHandler.obtainMessage(4, "下载更新文件失败！");
                    myHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Handler that runs on the looper passed in; context is the service, used for the toast and
     * for starting the installer.
     */
    class MyHandler extends Handler {
        private Context context;
        
        public MyHandler(Looper loop, Context context) {
            super(loop);
            this.context = context;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null)
            {
                switch (msg.what)
                {
                    case 2:
                        // 下载完成
                        download_precent = 0;
                        nm.cancel(notificationId);
                        // The install activity is started before stopSelf, so the installer still
                        // opens after the service ends.
                        Instanll((File)msg.obj, context);
                        //销毁服务
                        stopSelf();
                        break;
                    case 3:
                        // 更新进度
                        views.setTextViewText(R.update_id.tvProcess, "已下载" + download_precent + "%");
                        views.setProgressBar(R.update_id.pbDownload, 100, download_precent, false);
                        
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        break;
                    case 4:
                        // 下载失败
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        nm.cancel(notificationId);
                        break;
                    default:
                        break;
                }
                
            }
        }
    }
    
    /**
     * 安装下载好的文件
     */
    private void Instanll(File tempUpdateFile, Context context)
    {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type lets the system package installer handle the view
        // intent.
        intent.setDataAndType(Uri.fromFile(tempUpdateFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
