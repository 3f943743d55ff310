/*
 * Runs the app update flow. setUpdateInfo compares the server version with the installed one and
 * shows a prompt; on confirmation the APK is downloaded on a background thread into one fixed
 * file, and then the package installer is opened. Forced updates show a blocking progress dialog,
 * while optional updates report progress in an ongoing notification. The worker thread writes
 * progress and interceptFlag and posts DOWN_* codes to mHandler, which does all UI work. The
 * fields thread, downloadDialog and notification decide which UI branch runs and whether a new
 * download may start.
 */
package com.tallenia.seventeenlove.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 版本下载
 */
public class ApkDownloadTools {
    private static final String TAG = "ApkDownloadTools";
    private Context mContext;
    private static final int DOWN_UPDATE = 1; // 正常下载
    private static final int DOWN_OVER = 2;// 下载完成
    private static final int DOWN_ERROR = 3;// 下载失败
    /**
     * Follow-up code used when there is no progress bar, so the notification is refreshed instead.
     */
    private static final int DOWN_UPDATE2 = 11;
    /* 下载包安装路径 */
    private static final String savePath = FilePathUtils.getUpdateSavePath();

    /**
     * Every download overwrites this single file. It is both the install target and what
     * setUpdateInfo deletes when no update is needed.
     */
    private static final String saveFileName = savePath + "tallenia.apk";
    private ProgressBar mProgress;
    /**
     * Whole percent, 0 to 100, written by the worker thread and read by mHandler when a progress
     * message arrives.
     */
    private int progress;
    private String path;
    /**
     * Set by the read loop at end of stream and by cancelNotification; cleared by setUpdateInfo.
     */
    private boolean interceptFlag = false; // 停止下载标志 true中断
    private boolean showToast = false;
    /**
     * Non-null while a download runs. showDownloadDialog starts a download only when this is null,
     * and the finish, error and cancel paths reset it.
     */
    private Thread thread = null;

    /**
     * The update prompt, kept so that a failed forced download can show it again.
     */
    private AlertDialog dialog;
    /**
     * Created only for forced updates and never reset. Once set, it makes the finish path skip the
     * notification and the error path reopen the prompt.
     */
    private Dialog downloadDialog;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews contentView;
    private PendingIntent pendingIntent;

    public ApkDownloadTools(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 功能简介：安装新版本
     *
     */
    private void installApk() {
        File apkfile = new File(saveFileName);
        // If the download never created the file, nothing is launched.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
            "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * 设置是否显示已是最新版本的提示
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * 功能简介：接收到更新信息
     *
     */
    public void setUpdateInfo(UpdateInfo updateInfo, boolean isRequested) {
        // Cleared on every check, so a flag left by an earlier finish or cancel does not stop the
        // next download's loop at its first chunk.
        interceptFlag = false;
        // A null info does nothing, not even the up-to-date toast.
        if (updateInfo != null) {
            // An equal or older server version lands here. For example, server 12 against
            // installed 12 or 13 means no update; only server 13 against installed 12 offers one.
            if (updateInfo.versionCode <= CommonUtil.getVersionCode(mContext)) {
                // 如果是最新的版本，删除下载目录
                File file = new File(savePath);
                if (file.exists()) {
                    // The APK goes first because File.delete removes a directory only when it is
                    // empty.
                    new File(saveFileName).delete();
                    file.delete();
                }
                if (showToast) {
                    ToastTools.showToast(mContext, "当前已是最新版本，无需升级");
                }
            } else {
                // Stored for the worker thread, which opens this address when the download starts.
                path = updateInfo.addr;
                // forceUpdate 1 prompts on every check with no cancel button; any other value goes
                // through the once-a-day rule.
                if (updateInfo.forceUpdate == 1) {
                    showUpdateDialog(updateInfo.updateContent, true);
                } else {
                    // 当天已经检查过更新时，isRequested 为 true 则不再提示
                    if (SharedPreferencesUtil.getInstance().getString("key_update_time", "")
                        .equals(CommonUtil.date2String(new Date(), "yyyy-MM-dd"))) {
                        LogUtil.LogI(ApkDownloadTools.class, "SpInfo.KEY_UPDATE 今天已经检查更新");
                        if (isRequested) {
                            return;
                        }
                        // With isRequested false, the prompt is shown even though today's date is
                        // already stored.
                        showUpdateDialog(updateInfo.updateContent, false);
                    } else {
                        // 记录本次检查更新的日期
                        SharedPreferencesUtil.getInstance().putString(
                            "key_update_time",
                            CommonUtil.date2String(new Date(), "yyyy-MM-dd"));
                        // The date is saved before the prompt appears. A later check with
                        // isRequested true on the same day stays silent, even if this prompt was
                        // cancelled. Dates are compared as yyyy-MM-dd text.
                        showUpdateDialog(updateInfo.updateContent, false);
                    }
                }
            }
        }
    }

    private void showUpdateDialog(String updateContent, final boolean isForcedUpdate) {
        View updateDialog = LayoutInflater.from(mContext).inflate(R.layout.pop_normal, null);
        ((TextView) updateDialog.findViewById(R.id.tv_title)).setText("更新提示");
        TextView tv_content = (TextView) updateDialog.findViewById(R.id.tv_content);
        // The update text is rendered as HTML; empty text keeps the layout's default content.
        if (!TextUtils.isEmpty(updateContent)) {
            tv_content.setText(Html.fromHtml(updateContent));
        }
        TextView ok = (TextView) updateDialog.findViewById(R.id.tv_ok);
        TextView cancle = (TextView) updateDialog.findViewById(R.id.tv_cancel);
        View view = updateDialog.findViewById(R.id.v_line);
        ok.setText("立即更新");
        cancle.setText("取消");
        // Hiding cancel and its divider, together with setCancelable(false), leaves starting the
        // download as the only way out of a forced prompt.
        cancle.setVisibility(isForcedUpdate ? View.GONE : View.VISIBLE);
        view.setVisibility(isForcedUpdate ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download starts before the prompt closes; the dialog object stays in its
                // field for reuse after a forced failure.
                showDownloadDialog(isForcedUpdate);
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listeners read the dialog field when clicked, so they dismiss whichever prompt was
        // created last.
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(updateDialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showDownloadDialog(boolean isForcedUpdate) {
        // Forced updates get a non-cancelable dialog that holds the progress bar; optional updates
        // get no dialog.
        if (isForcedUpdate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.progress, null);
            mProgress = (ProgressBar) v.findViewById(R.id.progress);
            downloadDialog = builder.setTitle("软件版本更新").setView(v).setCancelable(false)
                .create();
            downloadDialog.show();
        }
        // A running download is never restarted. A notification is created only when no progress
        // dialog has ever been made.
        if (thread == null) {
            if (downloadDialog == null) {
                createNotification();
            }
            downloadNewApk();
        }
    }

    /**
     * 功能简介：下载更新软件
     *
     */
    public void downloadNewApk() {
        // Without mounted external storage nothing starts, thread stays null and no message is
        // sent.
        if (Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // path comes from the last setUpdateInfo. Any exception in this block,
                        // such as a bad URL or an I/O error, ends in DOWN_ERROR.
                        URL url = new URL(path);
                        HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                        conn.connect();
                        // Total size from the Content-Length header, used as the percent
                        // denominator.
                        int length = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File file = new File(savePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File apkFile = new File(saveFileName);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int count = 0;
                        byte buf[] = new byte[1024];
                        int temp = 0;
                        // Reads 1 KB chunks until end of stream, or until cancelNotification sets
                        // interceptFlag.
                        do {
                            int numread = is.read(buf);
                            // A negative read means end of stream: completion is reported and the
                            // loop exits.
                            if (numread < 0) {
                                // 下载完成
                                interceptFlag = true;
                                mHandler.sendEmptyMessage(DOWN_OVER);
                                break;
                            }
                            count += numread;
                            // Percent of bytes read so far; for example, 512000 of 1024000 bytes
                            // gives 50.
                            progress = (int) (((float) count / length) * 100);
                            // A message is posted only when the whole percent rises, so the
                            // handler gets one update per percent step instead of one per chunk.
                            if (progress > temp) {
                                // 更新进度
                                temp = progress;
                                mHandler.sendEmptyMessage(DOWN_UPDATE);
                            }
                            fos.write(buf, 0, numread);
                        } while (!interceptFlag);// 点击取消就停止下载.
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(DOWN_ERROR);
                    }
                }
            };
            thread.start();
        }
    }

    // 生成Notification，显示下载状态.
    public void createNotification() {
        // Posts an ongoing notification with a custom layout at 0%. Its id is the layout resource
        // id, which every later notify and cancel reuses.
        notification = new Notification(
            R.mipmap.ic_launcher,
            mContext.getString(R.string.app_name)
                    + mContext.getString(R.string.is_downing),
            System.currentTimeMillis());
        // Ongoing, so it cannot be swiped away while the download runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, mContext.getString(R.string.app_name)
                                                            + mContext.getString(R.string.is_downing));
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        notificationManager = (NotificationManager) mContext
            .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item, notification);
    }

    public void cancelNotification() {
        // Stops the read loop at its next check and drops the thread, so a later
        // showDownloadDialog can start again.
        interceptFlag = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // 100毫秒后删除更新进度条通知
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The manager is null when no notification was ever created, as with a forced
                // update.
                if (notificationManager != null) {
                    notificationManager.cancel(R.layout.notification_item);
                }
            }
        }, 100);
    }

    /**
     * Created in the constructor on that thread's looper, so UI work runs on that thread and the
     * worker only posts codes.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // With a progress bar, as in a forced update, the bar is set; otherwise the
                    // update is forwarded as DOWN_UPDATE2 to refresh the notification.
                    if (mProgress != null) {
                        mProgress.setProgress(progress);
                    } else {
                        mHandler.sendEmptyMessage(DOWN_UPDATE2);
                    }
                    break;
                case DOWN_OVER:
                    // Clearing thread lets a later update start a fresh download.
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                    // Only on the notification path does the notification become a tap-to-install
                    // entry that plays a sound and clears when tapped. Both paths then launch the
                    // installer immediately.
                    if (downloadDialog == null && notification != null) {
                        File apkfile = new File(saveFileName);
                        Uri uri = Uri.fromFile(apkfile);
                        Intent installIntent = new Intent(
                            Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                        pendingIntent = PendingIntent.getActivity(
                            mContext, 0, installIntent, 0);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentIntent = pendingIntent;
                        notification.defaults = Notification.DEFAULT_SOUND;
                        contentView.setTextViewText(
                            R.id.notificationPercent,
                            mContext.getString(R.string.down_sucess));
                        notification.contentView = contentView;
                        notificationManager.notify(
                            R.layout.notification_item, notification);
                    }
                    installApk();
                    break;
                case DOWN_ERROR:
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                    // 强制更新下载失败时关闭进度框,重新显示更新提示以便再次下载
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                        ToastTools.showToast(mContext, mContext.getString(R.string.down_fail));
                        dialog.show();
                    }

                    // On the notification path the failure text is shown, and the notification now
                    // clears when tapped.
                    if (notification != null) {
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        contentView.setTextViewText(
                            R.id.notificationPercent,
                            mContext.getString(R.string.down_fail));
                        notification.contentView = contentView;
                        notificationManager.notify(
                            R.layout.notification_item, notification);
                    }
                    break;
                case DOWN_UPDATE2:
                    // Skipped once thread is cleared, so a progress message queued before finish,
                    // error or cancel cannot overwrite the final text.
                    if (notification != null && thread != null) {
                        contentView.setTextViewText(
                            R.id.notificationPercent, progress + "%");
                        contentView.setProgressBar(R.id.notificationProgress, 100,
                            progress, false);
                        notification.contentView = contentView;
                        notificationManager.notify(
                            R.layout.notification_item, notification);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
