/*
 * Downloads an application package through the system DownloadManager and, once it completes,
 * opens the installer only if the package's signing certificates match the running app's. The
 * constructor reads the file name and source URL from resources and fixes the download path in the
 * public Downloads folder. run validates these, deletes earlier files, enqueues the download and
 * registers a receiver. The receiver ignores completion broadcasts for other downloads; after
 * handling its own, it unregisters itself and finishes the activity.
 */
package com.daltatro.etnamobile.android.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.BaseToolbarActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ApplicationUpdaterEx {

    private BaseToolbarActivity activity;
    private String appFileName;
    private String appSourceUrl;

    private String destination;

    public ApplicationUpdaterEx(BaseToolbarActivity activity){
        this.activity = activity;
        this.appFileName = activity.getString(R.string.update_app_file_name);
        this.appSourceUrl = activity.getString(R.string.update_app_source_url);
        // The single path the download is written to and later read back from; for example, a file
        // name app.apk gives <Downloads>/app.apk.
        this.destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appFileName;
    }

    /**
     * Throws if either resource string is null, empty or only whitespace; both run and
     * clearDownload call this first.
     */
    private void checkConditions() throws Exception{

        if(appFileName == null || appSourceUrl == null || appFileName.trim().isEmpty() || appSourceUrl.trim().isEmpty()){
            throw  new Exception("appFileName and appSourceUrl must not be empty");
        }
    }

    public void run() throws Exception{

        checkConditions();

        // Removes any earlier package at the destination, so the installer later reads this
        // download and not a leftover file.
        clearDownload();


        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The base URL and file name are joined with one slash, so a base ending in a slash yields
        // a double slash.
        Uri uri = Uri.parse(appSourceUrl +"/" + appFileName);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.parse("file://" + destination));
        request.setTitle("Downloading " + activity.getString(R.string.applicationNameMobile));
        final long downloadId = downloadManager.enqueue(request);

        final String finalDestination = destination;
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE fires for every finished download, so broadcasts with
                // another id, or with no id extra (read as -1), are ignored and the receiver stays
                // registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) {
                    return;
                }
                File apkFile = new File(finalDestination);
                // The package is offered for install only when its certificates match; otherwise
                // the mismatch is logged and the file is left in place.
                if (hasSameSignatures(apkFile)) {
                    install(apkFile);
                } else {
                    Logger.printToLog("Downloaded application package signature does not match installed application");
                }
                // Unregistered after the matching broadcast whatever the outcome, and the activity
                // is then closed.
                activity.unregisterReceiver(this);
                activity.finish();
            }
        };

        activity.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Deletes the package at the destination and two fixed-name files in the external storage
     * root; missing files are skipped, and the results of delete are not checked.
     */
    public void clearDownload() throws Exception {

        checkConditions();

        File file = new File(destination);

        if(file.exists()){
            file.delete();
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        File vFile = new File(path+"version_info.json");
        File iFile = new File(path+"ExampleApp.apk");
        if (vFile.exists()){
            vFile.delete();
        }
        if(iFile.exists()){
            iFile.delete();
        }
    }

    /**
     * Returns true only when the downloaded archive and the installed app both report a non-empty
     * signature set and the two sets are equal. An unreadable archive, missing signatures or a
     * NameNotFoundException for the app's own package all give false.
     */
    private boolean hasSameSignatures(File apkFile) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates are ignored: {A,B} equals {B,A}, but {A}
            // does not equal {A,B}.
            return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void install(File apkFile){
        // From Android N, a FileProvider content URI with a read grant is used, because passing
        // file URIs to other apps fails there. Older versions open the plain file URI with the
        // package MIME type in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".update.provider", apkFile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(fileUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } else{

            Uri uri = Uri.fromFile(apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
