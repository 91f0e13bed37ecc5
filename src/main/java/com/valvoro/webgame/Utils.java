/*
 * Handles the file and network work of an update. The version numbers from the local and server
 * ver.dat are compared, and getMD5FileList pairs each server file whose MD5 differs from the build
 * copy with a temp file for downloadFile. cutTempToBuild then moves those files over the build.
 * The update URL read from ver.dat is kept in a static field, and every network call appends a
 * file name to it, so getLocalVersion must run first. All reads go through read as Latin-1, and
 * all writes go through write and copy.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File and network helpers of the startup and update sequence. ver.dat reads
 * "<version>,<update URL>"; the update URL points the updater at its server.
 */
public class Utils {
    public static final String BUILD_PATH = "/data/data/com.ellario.chs.ttgy/files/build/";
    public static final String TEMP_PATH = "/data/data/com.ellario.chs.ttgy/files/temp/";

    /**
     * This stays null until a ver.dat with a second field is read. A later unreadable ver.dat
     * leaves the old value in place.
     */
    public static String updateUrl = null;

    /**
     * Sets GameActivity.localVer from the version file (0 when it can't be read) and keeps its
     * update URL.
     */
    public static void getLocalVersion(String path) {
        try {
            String verdata[] = read(new FileInputStream(path)).split(",");
            GameActivity.localVer = Integer.parseInt(verdata[0].trim());
            if (verdata.length > 1) {
                updateUrl = verdata[1].trim();
            }
        } catch (Exception e) {
            GameActivity.localVer = 0;
        }
    }

    /**
     * Returns the version in ver.dat at the update URL, 0 when the server can't be read.
     */
    public static int getServerVersion() {
        try {
            // updateUrl is joined with no separator, so it must end in "/". A null updateUrl gives
            // "nullver.dat", which has no protocol, so the method returns 0.
            return Integer.parseInt(read(new URL(updateUrl + "ver.dat").openStream()).split(",")[0].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void copyBaseVersion(Context context, String destDir, String assetDir) {
        AssetManager assets = context.getAssets();
        try {
            for (String name : assets.list(assetDir)) {
                String assetPath = assetDir + "/" + name;
                // Asset listings don't mark folders. An entry that lists children is treated as a
                // folder and recursed into with a destination ending in "/", and any other entry
                // is copied as a file.
                if (assets.list(assetPath).length > 0) {
                    copyBaseVersion(context, destDir + name + "/", assetPath);
                } else {
                    write(assets.open(assetPath), new File(destDir + name), false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads md5.dat at the update URL, a line a file: "<path under build>,<md5 hex>". Returns, in
     * order, the server URL -> temp file of each file whose copy under build is missing or differs.
     */
    public static Map<URL, File> getMD5FileList() {
        Map<URL, File> fileList = new LinkedHashMap<URL, File>();
        try {
            // Splitting on "\n" leaves a "\r" at the end of Windows-style lines, and trim removes
            // it. A line without a comma is skipped.
            for (String line : read(new URL(updateUrl + "md5.dat").openStream()).split("\n")) {
                String fields[] = line.trim().split(",");
                // md5 returns "" for a missing build file, which matches no listed hash, so new
                // files are always fetched. For example, "index.html,0" always lists index.html.
                if (fields.length > 1 && !fields[1].equalsIgnoreCase(md5(new File(BUILD_PATH + fields[0])))) {
                    // The LinkedHashMap keeps md5.dat's order. A failure partway through returns
                    // the entries gathered so far.
                    fileList.put(new URL(updateUrl + fields[0]), new File(TEMP_PATH + fields[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }

    public static boolean downloadFile(URL url, File file, boolean append) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A reply other than 200 returns false before anything is written, for example a 404
            // for a file that md5.dat lists but the server lacks.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            write(conn.getInputStream(), file, append);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves every file under temp to the same path under build, replacing, and removes temp.
     */
    public static void cutTempToBuild() {
        moveTree(new File(TEMP_PATH), new File(BUILD_PATH));
    }

    public static void updateVersionFile(String path, int version) {
        writeText(path, version + "," + updateUrl);
    }

    /**
     * Writes build/ver.js so that the page can read its build's version.
     */
    public static void updateJsInfomation() {
        writeText(BUILD_PATH + "ver.js", "var VERSION = " + GameActivity.serverVer + ";");
    }

    private static void moveTree(File from, File to) {
        for (File file : from.listFiles()) {
            File dest = new File(to, file.getName());
            if (file.isDirectory()) {
                moveTree(file, dest);
            } else {
                // The target folder is created only when a file goes into it. Deleting dest first
                // means the move doesn't depend on how renameTo treats an existing target.
                to.mkdirs();
                dest.delete();
                file.renameTo(dest);
            }
        }
        // This succeeds only once the folder is empty, so it runs after all the children have
        // moved.
        from.delete();
    }

    private static String md5(File file) {
        try {
            byte digest[] = MessageDigest.getInstance("MD5").digest(read(new FileInputStream(file)).getBytes("ISO-8859-1"));
            // %032x restores the leading zeros that BigInteger drops, giving 32 lowercase hex
            // digits. getMD5FileList compares the result ignoring case.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    // Latin-1 keeps each byte as one char, so md5() gets the file's bytes back.
    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(is, baos);
        return baos.toString("ISO-8859-1");
    }

    private static void writeText(String path, String text) {
        try {
            write(new ByteArrayInputStream(text.getBytes("UTF-8")), new File(path), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(InputStream is, File file, boolean append) throws IOException {
        // Missing parent folders are created. With append false, an existing file is truncated.
        file.getParentFile().mkdirs();
        copy(is, new FileOutputStream(file, append));
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte buff[] = new byte[8192];
        int len;
        while ((len = is.read(buff)) != -1) {
            os.write(buff, 0, len);
        }
        // Both streams are closed here, so callers pass new streams and never close them.
        is.close();
        os.close();
    }
}
