/*
 * Downloads an APK through the system DownloadManager and then launches the package installer for
 * it. A call to download either hands an APK already in the public Download folder straight to the
 * install step, or enqueues a new request. A receiver registered at construction handles each
 * download-complete broadcast. For a successful entry it reads the local URI, notifies the
 * listener, checks the unknown-sources install permission on Android 8.0 and later, then calls
 * openFile. The static application context is set only by getInstance and is read by the receiver
 * and openFile, so getInstance has to run before either of them is used.
 */
package com.garvira.sdk.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class DownloadFile {
    private static final String TAG = "DownloadFile";
    private static Context mContext;
    private DownloadManager downloadManager;
    /**
     * Holds the last result of download: a DownloadManager id, -1 initially or after a failed
     * enqueue, or -2 below Honeycomb. The receiver does not compare against it and queries
     * whatever id the broadcast carries.
     */
    private long mDownloadID = -1;
    private static DownloadFile instance;
    private Context context;
    private OnDownloadListener onDownloadListener;

    /**
     * Called on the main thread by the receiver after a download reports success, before the
     * install step begins.
     */
    public interface OnDownloadListener {
        public void onComplete();
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * Registers the completion receiver on the given context at once, so each instance listens for
     * every download-complete broadcast from then on.
     */
    public DownloadFile(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Replaces the static application context on every call, but only the first call creates the
     * instance; later calls return that same one.
     */
    public static DownloadFile getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (instance == null) {
            // Built on the application context, so the kept instance and its receiver hold no activity.
            instance = new DownloadFile(mContext);
        }
        return instance;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is used when the broadcast carries no id extra.
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadID);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    // A null cursor or an empty result leaves nothing to do, so the broadcast is
                    // ignored.
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        // Only a successful status leads to the toast, the listener and the
                        // install step; failed, paused or other statuses are ignored.
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            ToastUtil.showShortToast(context, "\u4e0b\u8f7d\u6210\u529f\uff0c\u5f00\u59cb\u5b89\u88c5\uff01");
                            if (onDownloadListener != null) {
                                onDownloadListener.onComplete();
                            }
                            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            String uri = cursor.getString(uriIndex);
                            // The local URI is a file URI string, and its path part gives the
                            // downloaded file on disk.
                            File file = new File(Uri.parse(uri).getPath());
                            boolean haveInstallPermission;
                            /**
                             * Android 8.0开始，增加了未知应用权限
                             * canRequestPackageInstalls
                             */
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Uses the static application context, not the context passed to
                                // onReceive.
                                PackageManager pm = mContext.getPackageManager();
                                haveInstallPermission = pm.canRequestPackageInstalls();
                                if (!haveInstallPermission) {
                                    //权限还没有授予，跳转到未知来源应用的设置页
                                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                    Intent unknownAppIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    // An application context is not an activity, so NEW_TASK is
                                    // required to start the settings screen from it.
                                    unknownAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(unknownAppIntent);
                                } else {
                                    openFile(file);
                                }
                            } else
                                openFile(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally, so the cursor is released even when the install step
                    // throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };

    public void openFile(File file) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            // For a package named com.example.app this gives com.example.app.file.provider.
            String authority = info.packageName + ".file.provider";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(mContext, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
            }
            // Started from the instance context, with NEW_TASK already set above.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks every path segment except the last, which is the file name. It builds a growing prefix
     * joined by '/' and creates a directory for each prefix whose own segment holds no ':' or '.'.
     */
    private void createNewFolders(String MyPath) {
        String[] path = MyPath.split("/");
        String tmp = "";
        for (int i = 0; i < path.length - 1; i++) {
            if (tmp.equals("")) {
                tmp = path[i];
            } else {
                tmp = tmp + "/" + path[i];
            }
            if (path[i].indexOf(":") == -1 && path[i].indexOf(".") == -1) {
                if (!tmp.equals("")) {
                    newFolder(tmp);
                }
            }
        }
    }

    /**
     * mkdir makes one level only, so each parent must already exist; the calling loop creates
     * outer levels first.
     */
    private void newFolder(String folder) {
        try {
            File myFilePath = new File(folder);
            if (!myFilePath.exists()) {
                myFilePath.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the APK already exists and is handed to the install step, the enqueue id when
     * a new download starts, -1 when building or enqueueing the request throws, and -2 below
     * Honeycomb.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public long download(Context context, String apkURL) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int nameStart = apkURL.lastIndexOf("/") + 1;
            int nameEnd = apkURL.indexOf(".apk", nameStart);
            String apkName = apkURL.substring(nameStart, nameEnd < 0 ? apkURL.length() : nameEnd) + ".apk";

            // Checks the same public Download folder that the request writes into, so a file with
            // this name is reused instead of being fetched again.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + apkName);
            if (file.exists()) {
                boolean permission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PackageManager pm = context.getPackageManager();
                    permission = pm.canRequestPackageInstalls();
                    if (!permission) {
                        //权限还没有授予，跳转到未知来源应用的设置页
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent unknownAppIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        context.startActivity(unknownAppIntent);
                    } else {
                        openFile(file);
                    }
                } else {
                    openFile(file);
                }
                // 0 is not a DownloadManager id, and mDownloadID is left unchanged on this path.
                return 0;
            }
            try {
                createNewFolders(file.getPath());

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkURL));
                request.setVisibleInDownloadsUi(true);
                // Places the file under the name checked above, so a later call with the same URL
                // finds it.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
                request.setTitle(apkName);
                request.setDescription(apkName + "\u4e0b\u8f7d");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setMimeType("application/vnd.android.package-archive");
                // The id DownloadManager returns here is the one the completion broadcast later
                // carries.
                mDownloadID = downloadManager.enqueue(request);
            } catch (Exception e) {
                LogUtil.E(TAG, "Download APK Exception:" + e.toString());
                mDownloadID = -1;
            }
        } else {
            mDownloadID = -2;
        }
        return mDownloadID;
    }
}
