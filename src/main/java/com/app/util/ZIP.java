package com.app.util;

import com.app.model.RuntimeData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zip (theme / web bundle) and unpacks it into a folder, on its own thread.
 */
public class ZIP {

    public interface IUnZipListener {
        /**
         * Called on the worker thread with the folder the files were unpacked into.
         */
        void success(String filePath);

        /**
         * Called on the worker thread when the download or the unpacking failed.
         */
        void failed();
    }

    /**
     * @param replace  once the zip is downloaded, remove what the folder held before unpacking the new files
     * @param url      zip address (a server-relative path is joined to the current server)
     * @param destDir  folder to unpack into
     * @param listener told the outcome, on the worker thread
     */
    public static void downloadZipAndUnzip(final boolean replace, final String url, final String destDir,
                                           final IUnZipListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zipFile = null;
                try {
                    File dir = new File(destDir);
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + destDir);
                    }
                    zipFile = File.createTempFile("bundle", ".zip", dir.getParentFile());
                    download(RuntimeData.getInstance().getURL(url), zipFile);
                    if (replace) {
                        deleteChildren(dir);
                    }
                    unzip(zipFile, dir);
                    if (listener != null) {
                        listener.success(dir.getAbsolutePath());
                    }
                } catch (Exception e) {
                    MLog.e("ZIP", "downloadZipAndUnzip " + url + ": " + e);
                    if (listener != null) {
                        listener.failed();
                    }
                } finally {
                    if (zipFile != null) {
                        zipFile.delete();
                    }
                }
            }
        }, "zip-download").start();
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = new BufferedInputStream(conn.getInputStream());
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void unzip(File zip, File destDir) throws IOException {
        String root = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new java.io.FileInputStream(zip)));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Entries may not leave the destination folder ("../" names).
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zin, os);
                    } finally {
                        os.close();
                    }
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
