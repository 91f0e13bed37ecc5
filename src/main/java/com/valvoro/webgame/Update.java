/*
 * Keeps the game's local build directory in step with a server version and decides whether the
 * packaged assets must be copied over it. isClear answers the copy question by comparing the
 * packaged version number with GameActivity.localVer. update downloads every listed file through
 * updateToNext. Only if all of them succeed does it move them into place and record
 * GameActivity.serverVer as the new local version.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class Update {
    public static final String LOG_TAG = "Update";
    public static final boolean DEBUG = false;

    public static int updated = 0;

    private Context mContext = null;

    private ArrayList<String> updateFiles = new ArrayList<String>();

    public Update(Context ctx) {
        mContext = ctx;

        // Reads the installed version file as soon as the object is built; the call's result is
        // not kept here.
        Utils.getLocalVersion("/data/data/com.ellario.chs.ttgy/files/build/ver.dat");
    }

    public boolean update() {
        boolean updateResult = false;

        // The three steps below run only after every download succeeded, and the files are moved
        // into the build directory before the version file is rewritten, so a failed download
        // leaves the recorded version untouched.
        if (updateToNext()) {

            Utils.cutTempToBuild();

            Utils.updateVersionFile("/data/data/com.ellario.chs.ttgy/files/build/ver.dat", GameActivity.serverVer);

            Utils.updateJsInfomation();

            updateResult = true;
        }
        return updateResult;
    }

    /**
     * Returns true when the packaged assets should be copied: either no installed version file
     * exists, or the first comma-separated field of the packaged build/ver.dat is greater than
     * GameActivity.localVer. Example: a packaged file starting with 12 against localVer 10 gives
     * true, against 12 gives false.
     */
    public boolean isClear(String pathLocalVer) {
        boolean needCopy = false;
        File file = new File(pathLocalVer);
        if (file.exists()) {
            // Runs before the comparison below, which reads GameActivity.localVer.
            Utils.getLocalVersion(pathLocalVer);

            int apkVer = 0;
            try {
                // Reads the packaged asset byte by byte into memory; any failure, such as a
                // missing asset or a non-numeric first field, leaves apkVer at 0, so no copy is
                // requested unless localVer is negative.
                InputStream is = mContext.getResources().getAssets().open("build/ver.dat");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int ch;
                while ((ch = is.read()) != -1) {
                    baos.write(ch);
                }
                byte[] buff = baos.toByteArray();
                baos.close();
                is.close();
                String verStr = new String(buff, "UTF-8");
                String verdata[] = verStr.split(",");
                apkVer = Integer.parseInt(verdata[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (apkVer > GameActivity.localVer) {
                needCopy = true;
            }
        } else {
            needCopy = true;
        }
        return needCopy;
    }

    /**
     * Downloads each URL to its mapped file in iteration order and stops at the first failure,
     * returning false; an empty map also returns false, so update then changes nothing.
     */
    public boolean updateToNext() {
        boolean updateResult = false;

        Map<URL, File> fileList = Utils.getMD5FileList();

        for (Map.Entry<URL, File> entry : fileList.entrySet()) {
            updateResult = Utils.downloadFile(entry.getKey(), entry.getValue(), false);
            if (!updateResult) {
                Log.e(LOG_TAG, "Fail to update to Version.");
                break;
            }
        }
        return updateResult;
    }

    public void clearUpdateFiles() {
        updateFiles.clear();
    }
}
