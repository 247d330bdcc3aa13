/*
 * Downloads a companion APK into the app's external cache as app_apk/btgame.apk and starts the
 * system installer for it, unless one of two hard-coded packages is already installed. downloadApp
 * is the single entry point: it returns while a download is running, reuses a finished file, and
 * otherwise reads the URL saved under APP_DOWNLOAD_URL and hands it to BTDownloadUtils. The flags
 * isDownload and isDownloadOk are shared by downloadApp, its listener callbacks and deleteApk,
 * which removes the file and clears the finished flag so the next call downloads again.
 */
package com.quanonor.sdk.model;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.R;
import com.quanonor.sdk.utils.BTDownloadUtils;
import com.quanonor.sdk.utils.BTSPUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.io.File;

public class BTSdkAppModel {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final BTSdkAppModel ourInstance = new BTSdkAppModel();

    public static BTSdkAppModel getInstance() {
        return ourInstance;
    }

    private BTSdkAppModel() {
    }

    /**
     * Becomes true on the first progress callback and false again on success or failure; while it
     * is true, downloadApp returns at once.
     */
    private boolean isDownload = false;
    /**
     * Set after a successful download and cleared only by deleteApk; while it is true, downloadApp
     * installs the cached file instead of downloading.
     */
    private boolean isDownloadOk = false;

    public void downloadApp() {

        if (isDownload) {
            return;
        }
        if (isDownloadOk) {
            // Rebuilds the same folder and file name the download writes to; installApp does
            // nothing if the file has since been removed.
            File f = new File(BTSDKModel.getInstance().getApp().getExternalCacheDir().getAbsolutePath()
                    .concat(File.separator).concat("app_apk").concat(File.separator), "btgame.apk");
            installApp(f);

            return;
        }
        Application app = BTSDKModel.getInstance().getApp();
        // If either listed package is present the user only sees a toast and nothing is
        // downloaded.
        boolean install = checkAppInstall();
        if (install) {
            ToastUtils.showCenter(app, app.getResources().getString(R.string.sdk_toast_installed_app));
        } else {
            // An empty stored URL, which is also the default when the key was never saved, ends
            // the call without any message.
            String url = BTSPUtils.getString("APP_DOWNLOAD_URL", "");
            if (TextUtils.isEmpty(url)) {
                return;
            }

            BTDownloadUtils.get()
                    .download(url,
                            app.getExternalCacheDir().getAbsolutePath().concat(File.separator)
                                    .concat("app_apk").concat(File.separator),
                            "btgame.apk", new BTDownloadUtils.OnDownloadListener() {

                        @Override
                        public void onDownloadSuccess(File f) {
                            // Logs the event and sets the flags so later calls reuse this file,
                            // then opens the installer straight away.
                            BTSDKEventModel.getInstance().logDownloadApp();
                            Log.e("APP", "app download ok : path is : "+f.getAbsolutePath());
                            isDownload = false;
                            isDownloadOk = true;
                            installApp(f);
                        }

                        @Override
                        public void onDownloading(int progress) {
                            isDownload = true;
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            // A failure clears only the running flag, so the next call starts the
                            // download again from the beginning.
                            isDownload = false;
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Removes the cached APK and clears isDownloadOk so the next downloadApp call fetches the file
     * again; isDownload is left as it is.
     */
    public void deleteApk(){
        File f = new File(BTSDKModel.getInstance().getApp().getExternalCacheDir().getAbsolutePath()
                .concat(File.separator).concat("app_apk").concat(File.separator), "btgame.apk");
        if(f.exists()){
            f.delete();
        }
        isDownloadOk = false;
    }

    private void installApp(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        BTSDKModel.getInstance().getApp().startActivity(getInstallAppIntent(apkFile, true));
    }

    /**
     * Below Android 7.0 a plain file URI is used. From 7.0 on, the file is exposed through
     * FileProvider under the authority made of the package name plus .game.fileProvider. A
     * provider with that authority must be declared with a path covering the cache app_apk folder,
     * or getUriForFile throws IllegalArgumentException.
     */
    private Intent getInstallAppIntent(File apkFile, boolean isNewTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else { // 适配Android 7.0
            // 7.0起需通过FileProvider的getUriForFile提供文件，并授予读权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = BTSDKModel.getInstance().getApp().getPackageName().concat(".game").concat(".fileProvider");
            uri = FileProvider.getUriForFile(BTSDKModel.getInstance().getApp(), authority, apkFile);
        }
        intent.setDataAndType(uri, type);
        if (isNewTask) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Returns true as soon as any listed package resolves. A missing package throws
     * NameNotFoundException, which is printed, and the loop moves on to the next name.
     */
    private boolean checkAppInstall() {
        String pName[] = {"com.zqhy.asia.btgame","com.zqhy.asia.btcps"};
        Application app = BTSDKModel.getInstance().getApp();
        PackageManager packageManager = app.getPackageManager();
        for (String packageName : pName) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
