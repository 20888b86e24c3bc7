/*
 * Drives the in-app upgrade flow from a server version check: it decides whether an upgrade is
 * needed, offers an install, a recommended or a forced upgrade dialog, downloads the APK on a
 * background thread and then launches the system installer. The worker thread reports progress
 * through the four WHAT_* codes to the Handler, which updates the progress dialog or switches to
 * the install or retry path. A cancelDown flag, shared by the worker, the Handler and the cancel
 * button, makes late messages from an abandoned download ignored. Public empty methods are hooks
 * for outside reactions.
 */
package com.priderix.android.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.priderix.android.R;
import com.priderix.android.model.response.CheckVersionResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Downloader;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CheckVersionAlertDialog;
import com.priderix.android.view.CustomAlertDialog;

import java.io.File;

public class MOAVersion {

    /**
     * Message codes handed to the Downloader; the Handler switches on them, so each must stay
     * distinct.
     */
    private static final int WHAT_FILE_LENGTH = 0;
    private static final int WHAT_UPDATE_PROGRESS = 1;
    private static final int WHAT_COMPLETE = 2;
    private static final int WHAT_FAIL = 3;
    /**
     * Server answer: status 0 means up to date, 1 means recommended; disable_time, download_url,
     * memo and version are read from it.
     */
    private CheckVersionResult version;
    /**
     * 下载文件总大小
     */
    private long fileLength;
    /**
     * 下载文件接收到的大小
     */
    private int propress;
    /**
     * Kept in a field so the Handler can animate, update and dismiss the same dialog that
     * showProgressDialog created.
     */
    private CustomAlertDialog progressDialog;
    private String apkPath;
    /**
     * Defaults to true, so objects built with the two-argument constructor treat every
     * non-recommended upgrade as forced.
     */
    private boolean isForced = true;
    private Context context;
    private Activity activity;
    private Downloader loader;
    /**
     * Set by the progress dialog's cancel button and reset when a new download thread starts;
     * while true, every Handler case does nothing.
     */
    private boolean cancelDown = false;

    public MOAVersion(Context mContext, CheckVersionResult result) {
        version = result;
        context = mContext;
        // The Context must be an Activity, otherwise this cast throws; the activity is needed to
        // read resources, show dialogs and finish.
        activity = (Activity) context;
        // The file name depends on the offered version, so an APK cached for one version is never
        // mistaken for another.
        apkPath = Constants.CACHE_STORE_PATH + apkFileName(result.version);
    }

    public MOAVersion(Context mContext, CheckVersionResult result, boolean isForced) {
        version = result;
        this.isForced = isForced;
        context = mContext;
        activity = (Activity) context;
        apkPath = Constants.CACHE_STORE_PATH + apkFileName(result.version);
    }

    /**
     * Builds "<app_name>_<ver>.apk"; getName() keeps only the last path segment, so a version such
     * as "a/2.0" yields "2.0.apk" and cannot point outside the cache directory.
     */
    private String apkFileName(String ver) {
        return new File(activity.getString(R.string.app_name) + "_" + ver + ".apk").getName();
    }


    /**
     * 版本更新入口
     */
    public void check() {
        // Android中服务器返回的新版本信息判断
        if (!isNeedUpgrade()) { // 当前已经是最新的版本
            // status 0 or no result: only the "newest version" hook runs.
            isNewestVersion();
        } else {
            if (isApkExists()) { // 已经下载过该apk文件
                // An earlier download of this version is reused; no dialog about downloading is
                // shown.
                installApk();
                return;
            }

            // Hook called before the upgrade dialog; it is empty here and can be overridden.
            hasUpgrade();

            // The recommended dialog takes precedence; when the recommendation has expired and
            // isForced is false, no dialog appears at all.
            if (isRecommendedUpdate()) { // 建议更新
                reminderUpgradeDialog();
            } else if (isForcedUpgrade()) { // 强制更新
                forcedUpgradeDialog();
            }
        }
    }

    /**
     * 直接从服务器更新
     */
    public void upgrade() {
        // Android中服务器返回的新版本信息判断
        if (!isNeedUpgrade()) { // 当前已经是最新的版本
            // Same checks as check(), but without any dialog: a needed upgrade starts downloading
            // at once.
            isNewestVersion();
        } else {
            if (isApkExists()) { // 已经下载过该apk文件
                installApk();
                return;
            }
            downloadApk();
        }
    }

    /**
     * 判断apk文件是否存在
     */
    private boolean isApkExists() {
        File apkNews = new File(apkPath);
        return apkNews.exists();
    }

    /**
     * 是否需要更新
     */
    private boolean isNeedUpgrade() {
        // Any non-zero status, whether recommended or forced, counts as needing an upgrade.
        if (version != null && version.status != 0) {
            return true;
        }
        return false;
    }

    /**
     * 强制更新
     */
    private boolean isForcedUpgrade() {
        return isForced;
    }

    /**
     * 建议更新
     */
    private boolean isRecommendedUpdate() {
        if (version.status == 1) { // 建议更新
            // 判断失效时间
            String nowTime = Utils.getCurrentTime();
            // Both times are compared as strings; a positive result means disable_time sorts after
            // now, so the recommendation is still valid, while an equal or earlier time falls
            // through to the forced check.
            int timeOut = version.disable_time.compareTo(nowTime);
            return timeOut > 0 ? true : false;
        }
        return false;
    }

    /**
     * 下载Apk
     */
    private void downloadApk() {
        // Removes any earlier file first, so a partial download cannot later pass isApkExists.
        deleteFile();
        showProgressDialog("\t" + context.getString(R.string.text_down) + "：0%");
        // The byte counter restarts at zero because the Handler adds each chunk to it.
        propress = 0;
        loader = new Downloader();
        loader.setHandler(handler, WHAT_FILE_LENGTH, WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
        new Thread() {
            public void run() {
                try {
                    cancelDown = false;
                    // Runs off the UI thread; results reach the UI only through the Handler
                    // messages registered above.
                    loader.download(apkPath, version.download_url);
                } catch (Exception e) {
                    // Any exception, including ones thrown before the Downloader sends its own
                    // failure, is reported as WHAT_FAIL so the retry dialog appears.
                    handler.sendEmptyMessage(WHAT_FAIL);
                }
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this object; that thread must have one, normally the main thread, where the dialogs
     * can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FILE_LENGTH:
                    if (!cancelDown) {
                        progressDialog.startAnim();
                        // The total size arrives as a Long in obj and is the divisor for every
                        // later percentage.
                        fileLength = (Long) msg.obj;
                    }
                    break;
                case WHAT_UPDATE_PROGRESS:
                    if (!cancelDown) {
                        // arg1 is the size of the latest chunk, added to the running total before
                        // dividing; for example with a 2,000,000-byte file and chunks of 500,000,
                        // the second update shows 1,000,000 / 2,000,000 × 100 = "50%".
                        String html = "\t" + context.getString(R.string.text_down) + "：" + String.format("%.0f", ((float) (propress += msg.arg1) / (float) fileLength) * 100) + "%";
                        progressDialog.updateMessage(html);
                    }
                    break;
                case WHAT_COMPLETE:
                    if (!cancelDown) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The installer is started only after the dialog is dismissed, since
                        // openFile also finishes the activity.
                        openFile();
                    }
                    break;
                case WHAT_FAIL:
                    if (!cancelDown) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Offers cancel or retry; retry calls downloadApk again, which deletes the
                        // partial file.
                        confirmRetryDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 打开文件,进行安装
     */
    private void openFile() {
        Intent intent = new Intent();
        // NEW_TASK lets the installer start as a separate task, and the read grant lets it open
        // the URI returned by Utils.getPathUri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //临时授权调用的APP对Uri的访问权限
        intent.setAction(Intent.ACTION_VIEW);
        File apkpath = new File(apkPath);
        Uri uri = Utils.getPathUri(apkpath);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        // The current activity closes once the installer has been launched.
        activity.finish();
    }

    private void deleteFile() {
        File apk = new File(apkPath);
        if (apk.exists()) {
            apk.delete();
        }
    }

    /**
     * 安装Apk
     */
    private void installApk() {
        showAlertDialog(false, null, context.getString(R.string.text_installApk),
                new String[]{context.getString(R.string.text_no), context.getString(R.string.text_yes)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                    // Declining keeps the cached APK (delete is false) so a later check can offer
                    // the install again.
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(false);
                    }

                    public void neutralButtonClick() {
                        try {
                            // If launching the installer fails, the user is offered a fresh
                            // download instead.
                            openFile();
                        } catch (Exception e) {
                            confirmReloadDialog();
                        }
                    }

                    public void negativeButtonClick() {
                    }

                });
    }

    /**
     * 建议更新
     */
    private void reminderUpgradeDialog() {
        // Shows the server's memo with "update now" and "not now"; the second path only calls the
        // postponement hook.
        showCheckVersionDialog(false, context.getString(R.string.text_NewVersion), version.memo,
                new String[]{context.getString(R.string.text_update_now), context.getString(R.string.text_update_no)},
                        new CheckVersionAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {
                        downloadApk();
                    }

                    public void neutralButtonClick() {
                        TemporarilynotUpgrade();
                    }

                    public void negativeButtonClick() {
                    }
                });
    }

    /**
     * 强制更新
     */
    private void forcedUpgradeDialog() {
        // Only one button is offered, so the user cannot dismiss the forced upgrade from this
        // dialog.
        showCheckVersionDialog(false, context.getString(R.string.text_NewVersion), version.memo,
                new String[]{context.getString(R.string.text_update_now)},
                        new CheckVersionAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {
                        downloadApk();
                    }

                    public void neutralButtonClick() {
                    }

                    public void negativeButtonClick() {
                    }
                });
    }

    /**
     * 下载文件失败，重新下载提示
     */
    private void confirmReloadDialog() {
        showAlertDialog(false, null, context.getString(R.string.text_reload),
                new String[]{context.getString(R.string.text_no), context.getString(R.string.text_yes)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {
                        // The failed or broken file is deleted before leaving, so it is not reused
                        // as an installable APK.
                        dialogNegativeButtonClick(true);
                    }

                    public void neutralButtonClick() {
                        downloadApk();
                    }

                    public void negativeButtonClick() {
                    }
                });
    }

    /**
     * 更新失败,重试提示
     */
    private void confirmRetryDialog() {
        showAlertDialog(false, null, context.getString(R.string.text_update_error),
                new String[]{context.getString(R.string.text_cancel), context.getString(R.string.text_tautology)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(true);
                    }

                    public void neutralButtonClick() {
                        downloadApk();
                    }

                    public void negativeButtonClick() {
                    }
                });
    }

    /**
     * 更新取消确认提示
     */
    private void confirmCancleDialog() {
        showAlertDialog(false, null, context.getString(R.string.text_update_cancel),
                new String[]{context.getString(R.string.text_ok)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {
                        dialogNegativeButtonClick(true);
                    }

                    public void neutralButtonClick() {
                    }

                    public void negativeButtonClick() {
                    }
                });
    }

    /**
     * 显示更新进度对话框
     *
     * @param msg 消息内容
     */
    protected final void showProgressDialog(String msg) {
        // Cancelling sets cancelDown after asking the loader to stop, so any progress or
        // completion message still queued is ignored, then deletes the partial file and shows the
        // cancel confirmation.
        progressDialog = createAlertDialog(true, "", msg,
                new String[]{context.getString(R.string.text_cancel)},
                        new CustomAlertDialog.DialogButtonClickListener() {
                    public void positiveButtonClick() {
                        loader.cancel();
                        cancelDown = true;
                        deleteFile();
                        confirmCancleDialog();
                    }

                    public void neutralButtonClick() {
                    }

                    public void negativeButtonClick() {
                    }
                }
        ).createDialog();
        // Showing a dialog for a finishing activity is skipped; the isShowing check avoids a
        // second show of the same dialog.
        if (!activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.startAnim();
        }
    }

    /**
     * 显示一个确认框
     *
     * @param isLoading   是否显示加载progressbar
     * @param title       标题
     * @param message     消息
     * @param buttonNames 按钮列表
     * @param listener    监听事件
     */
    protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames,
                                         CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog dialog = createAlertDialog(isLoading, title, message, buttonNames, listener).createDialog();
        // Skipped when the activity is finishing, so the listener may then never fire.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 显示一个确认框
     *
     * @param isLoading   是否显示加载progressbar
     * @param title       标题
     * @param message     消息
     * @param buttonNames 按钮列表
     * @param listener    监听事件
     */
    private void showCheckVersionDialog(boolean isLoading, String title, String message, String[] buttonNames,
                                        CheckVersionAlertDialog.DialogButtonClickListener listener) {
        CheckVersionAlertDialog dialog = createCheckVersionAlertDialog(isLoading, title, message, buttonNames, listener).createDialog();
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }


    private CheckVersionAlertDialog.Builder createCheckVersionAlertDialog(boolean isLoading, String title, String message, String[] buttonNames,
                                                                          CheckVersionAlertDialog.DialogButtonClickListener listener) {
        CheckVersionAlertDialog.Builder builder = new CheckVersionAlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        // Both builders make dialogs that cannot be dismissed with back or an outside touch, so
        // the flow continues only through a button.
        builder.setCancelable(false);
        builder.addButton(buttonNames, listener);
        return builder;
    }

    private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames,
                                                        CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        builder.setCancelable(false);
        builder.addButton(buttonNames, listener);
        return builder;
    }

    /**
     * Shared exit path for declining, cancelling or giving up: optionally removes the APK,
     * finishes the activity when the upgrade is forced, then calls the postponement hook.
     */
    private void dialogNegativeButtonClick(boolean delete) {
        // 删除已下载的apk
        if (delete) {
            deleteFile();
        }
        // 判断是否结束
        if (isForcedUpgrade()) {
            activity.finish();
        }
        // 搁置版本升级
        TemporarilynotUpgrade();
    }

    /**
     * Empty hook called by check() just before an upgrade dialog; override to react.
     */
    public void hasUpgrade() {
    }

    /**
     * 已经是最新的版本
     */
    public void isNewestVersion() {
        // Also reached from check() and upgrade() when the result is missing or reports status 0.
        Toast.makeText(context, context.getString(R.string.text_NewestVersion), Toast.LENGTH_SHORT).show();
    }

    /**
     * 搁置版本升级
     */
    public void TemporarilynotUpgrade() {
    }
}
