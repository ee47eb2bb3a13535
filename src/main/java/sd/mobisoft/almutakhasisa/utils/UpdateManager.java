/*
 * Downloads an APK through the system DownloadManager. When the download completes, it offers the
 * file for installation only if it carries this app's package name and signatures. update builds
 * the destination file, enqueues the request and registers a completion receiver that shares the
 * file and editor fields with this object. On completion, the receiver removes the download from
 * the DOWNLOADS_LIST preference. It then launches the installer or deletes an unverified .apk, and
 * unregisters itself.
 */
package sd.mobisoft.almutakhasisa.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager {

    private DownloadManager dm;
    File file;
    /**
     * Set by update and unregistered from inside its own onReceive.
     */
    BroadcastReceiver onComplete;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    public UpdateManager(Context ctx) {
        this.ctx = ctx;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = sharedPrefs.edit();
    }

    public void update(String apkUrl, String fileName) {
        dm = (DownloadManager) ctx.getSystemService(ctx.DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setTitle("Downloading " + fileName);
        File pvtFolder;
        // Uses a folder on external storage when that storage is mounted, otherwise one under the
        // data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pvtFolder = new File(Environment.getExternalStorageDirectory() + "/Almutakhasisa");
        } else {
            pvtFolder = new File(Environment.getDataDirectory() + "/data/Almutakhasisa");
        }
        if (!pvtFolder.exists()) {
            // mkdir creates only the last folder level. On failure a toast is shown and nothing is
            // enqueued.
            if (!pvtFolder.mkdir()) {
                Toast.makeText(ctx, "Error While mkdir", Toast.LENGTH_LONG).show();
                return;
            }
        }
        file = new File(pvtFolder, fileName);
        request.setDestinationUri(Uri.fromFile(file));
        if (file.exists()) {
            file.delete();
        }
        // The id is captured by the receiver so that its query looks up this download's row.
        final long downloadId = dm.enqueue(request);
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {

                // Any download-complete broadcast triggers this. It checks the status of its own
                // download by id instead of reading an id from the intent.
                DownloadManager manager = (DownloadManager) ctxt.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor cursor = manager.query(q);
                // With no row for this id, it returns before the unregister call below, so the
                // receiver keeps listening.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();
                // Any status other than failed is handled as a finished download.
                if (status != DownloadManager.STATUS_FAILED) {
                    Toast.makeText(ctxt, "Download Completed", Toast.LENGTH_SHORT).show();
                    try {
                        // Keeps every entry whose downloadId differs. For example, with entries
                        // for ids 5 and 7 and downloadId 7, only the entry for 5 is saved back. A
                        // parse error leaves the stored list as it was.
                        String downloads = sharedPrefs.getString(Settings_Keys.DOWNLOADS_LIST, "[]");
                        JSONArray downloadsList = new JSONArray(downloads);
                        JSONArray newArray = new JSONArray();
                        for (int j = 0; j < downloadsList.length(); j++) {
                            JSONObject row = new JSONObject(downloadsList.getString(j));
                            if (!row.getString("downloadId").equals(downloadId + "")) {
                                newArray.put(row);
                            }
                        }
                        editor.putString(Settings_Keys.DOWNLOADS_LIST, newArray.toString());
                        editor.apply();
                    } catch (Exception e) {
                    }
                    // The installer opens only for an archive that passes the signature check. An
                    // unverified .apk is deleted, while a file without that extension is left in
                    // place.
                    if (isSignedLikeThisApp(file)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(
                                Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctxt.startActivity(i);
                        editor.putBoolean(Settings_Keys.UPDATE_FOUND, false);
                        editor.apply();
                    } else if (file.getName().endsWith(".apk")) {
                        file.delete();
                        Toast.makeText(ctxt, "The downloaded update could not be verified", Toast.LENGTH_LONG).show();
                    }
                }
                ctxt.unregisterReceiver(onComplete);
            }
        };
        ctx.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and has a
     * signature array equal, element by element in order, to the installed one. Any exception
     * returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ctx.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
