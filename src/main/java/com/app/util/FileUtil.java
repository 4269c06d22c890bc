/*
 * Builds and manages app storage paths. getSavePath picks the first storage root with more free
 * bytes than a threshold, trying external, second SD card, eMMC, other external and then internal
 * storage. The path getters append the folder name and a subfolder such as cache, file or present,
 * then create it. The folder name comes from setFolderName or, lazily, from the package name.
 * downFile streams an HTTP response into a file, and the remaining helpers check, delete and name
 * files from paths or URLs.
 */
package com.app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.app.model.RuntimeData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class FileUtil {
    /**
     * Most path getters require more free space than this on a storage root; getPrivatePath passes
     * 0 instead.
     */
    private static final long MIN_STORAGE = 50 * 1024 * 1024L;// 最小存储空间

    /**
     * Empty means unset; getFolderName fills it from the package name on first use.
     */
    private static String FOLDER_NAME = "";

    /**
     * Null or empty names are ignored, so the current name is kept.
     */
    public static void setFolderName(String name) {
        if (!TextUtils.isEmpty(name)) {
            FOLDER_NAME = name;
        }
    }

    public static String getFolderName() {
        if (TextUtils.isEmpty(FOLDER_NAME)) {
            FOLDER_NAME = Util.getPackageName(RuntimeData.getInstance().getContext());
        }
        return FOLDER_NAME;
    }

    public static boolean isExist(String path, boolean isCheckNotEmpty) {
        File file = new File(path);
        if (isCheckNotEmpty) {
            // With isCheckNotEmpty the path must be a directory holding at least one entry.
            return file.exists() && file.list().length > 0;
        } else
            return file.exists();
    }

    /**
     * 获取礼物的本地资源图片路径
     */
    public static String getGiftImagePath() {
        String savePath = FileUtil.getSavePath(MIN_STORAGE);
        if (TextUtils.isEmpty(savePath))
            return null;
        // The folder name is appended directly to the root, so the root has to end in a separator;
        // the internal-storage branch of getSavePath adds one explicitly.
        savePath += FileUtil.getFolderName() + "/present";
        FileUtil.makeDir(savePath);
        return savePath;
    }


    /**
     * Returns 0 when the whole response body was written to strPath/strName, and -1 on any
     * failure, including a failed connection or copy.
     */
    public static int downFile(String strurl, String strPath, String strName) {
        InputStream is = null;
        try {
            is = getInputStreamFromUrl(strurl);
            File resultFile = writeToSDFromInput(strPath, strName, is);

            if (resultFile == null) {
                return -1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The connection uses HttpURLConnection defaults; an error status makes getInputStream throw,
     * which downFile turns into -1.
     */
    private static InputStream getInputStreamFromUrl(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        return urlConnection.getInputStream();
    }

    private static File writeToSDFromInput(String strPath, String strName, InputStream is) {

        File file = null;
        OutputStream os = null;
        try {
            // 创建文件夹
            makeDir(strPath);
            // 在文件夹下创建文件
            file = creatSDFile(strPath + File.separator + strName);
            os = new FileOutputStream(file);
            int len = 0;
            // Copies in 1 KiB chunks until read returns -1 at end of stream.
            byte buffer[] = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                is.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Null is returned when the copy fails, so downFile reports -1 for a partly written file.
        return file;
    }

    private static File creatSDFile(String strFilePath) throws IOException {
        File file = new File(strFilePath);
        // createNewFile returns false without error when the file exists; the FileOutputStream
        // then truncates it, so an existing file is overwritten.
        file.createNewFile();
        return file;
    }

    /**
     * 获取默认的缓存路径
     */
    public static String getCachePath() {
        String savePath = FileUtil.getSavePath(MIN_STORAGE);
        if (TextUtils.isEmpty(savePath))
            return null;
        savePath += FileUtil.getFolderName() + "/cache";
        FileUtil.makeDir(savePath);
        return savePath;
    }

    /**
     * 获取默认的文件缓存路径
     */
    public static String getFilePath() {
        String savePath = FileUtil.getSavePath(MIN_STORAGE) + FileUtil.getFolderName() + "/file";
        FileUtil.makeDir(savePath);
        return savePath;
    }

    /**
     * 返回图片的存放路径
     */
    public static String getPicturePath(boolean deleteOld) {
        // The name is always picture.png in the file folder, so deleteOld clears the previous
        // picture before the path is reused.
        String path = FileUtil.getSavePath(MIN_STORAGE) + FileUtil.getFolderName() + "/file";
        FileUtil.makeDir(path);
        path += "/picture.png";
        if (deleteOld)
            FileUtil.deleteFile(path);// 删除已存在的旧文件
        return path;
    }

    /**
     * 获取应用存储路径（不要求剩余空间）
     */
    public static String getPrivatePath() {
        // Passing 0 accepts any root with free space. FOLDER_NAME is read directly, so it stays
        // empty here until setFolderName or getFolderName has run.
        String savePath = FileUtil.getSavePath(0) + FOLDER_NAME;
        FileUtil.makeDir(savePath);
        return savePath;
    }

    /**
     * 功能：建立文件夹
     */
    public static boolean makeDir(String path) {
        // Returns true only when the directory was newly created; an existing path also gives
        // false, so false does not mean the directory is missing.
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return false;
    }

    /**
     * 功能：删除指定路径的文件
     *
     * @参数：path：文件路径
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 应用目录获取,优先使用SD,其次使用emmc
     *
     * @param MIN_STORAGE
     * @return String
     */
    public static String getSavePath(long MIN_STORAGE) {
        String path = null;

        // Roots are tried in a fixed order, and the first one above the threshold wins. For
        // example, with 40 MiB free externally and 2 GiB on the second SD card, a 50 MiB threshold
        // picks the second SD card. A non-directory at the chosen root is deleted and replaced by
        // a directory.
        if (StorageUtil.getExternaltStorageAvailableSpace() > MIN_STORAGE) {
            path = StorageUtil.getExternalStorageDirectory();
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            } else {
                if (!destDir.isDirectory()) {
                    destDir.delete();
                    destDir.mkdirs();
                }
            }
        } else if (StorageUtil.getSdcard2StorageAvailableSpace() > MIN_STORAGE) {
            path = StorageUtil.getSdcard2StorageDirectory();
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            } else {
                if (!destDir.isDirectory()) {
                    destDir.delete();
                    destDir.mkdirs();
                }
            }
        } else if (StorageUtil.getEmmcStorageAvailableSpace() > MIN_STORAGE) {
            path = StorageUtil.getEmmcStorageDirectory();
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            } else {
                if (!destDir.isDirectory()) {
                    destDir.delete();
                    destDir.mkdirs();
                }
            }
        } else if (StorageUtil.getOtherExternaltStorageAvailableSpace() > MIN_STORAGE) {
            path = StorageUtil.getOtherExternalStorageDirectory();
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            } else {
                if (!destDir.isDirectory()) {
                    destDir.delete();
                    destDir.mkdirs();
                }
            }
        } else {
            // Internal storage is used only above the threshold; otherwise null is returned, which
            // getCachePath and getGiftImagePath pass on as null.
            if (StorageUtil.getInternalStorageAvailableSpace() > MIN_STORAGE) {
                path = StorageUtil.getInternalStorageDirectory() + File.separator;
            }
        }
        return path;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 删除目录下的文件
     *
     * @param dir
     */
    public static void deleteFilesByDirectory(String dir) {
        File dirFile = new File(dir);

        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || (!dirFile.isDirectory())) {
            return;
        }

        // Only direct children are deleted; File.delete fails on a non-empty subdirectory, so such
        // subdirectories remain.
        for (File file : dirFile.listFiles()) {
            // 删除所有文件
            file.delete();
        }
    }

    // Check if the api is supported
    @SuppressLint("NewApi")
    public static boolean support() {
        // True from API 18 upward, since JELLY_BEAN_MR1 is 17.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? true : false;
    }


    /**
     * 根据地址获得文件名称
     *
     * @param url
     */
    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        // 获得"?"和"/"的位置
        int pre = url.lastIndexOf('?');
        int end = url.lastIndexOf("/");
        if (pre > 0 && end >= pre)
            return UUID.randomUUID().toString();
        if (pre < 0)
            pre = url.length();
        return url.substring(end + 1, pre);
    }

    /**
     * 获得网络图片的类型
     *
     * @param url
     */
    public static String getFileExtendName(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        // 获得"."的位置
        int pre = url.lastIndexOf('.');

        // The text after the last '.' anywhere in the URL is returned, so "h/a.png?x=1" yields
        // "png?x=1".
        if (pre < 0)
            return "unknown";
        return url.substring(pre + 1);
    }

    public static String getFileName(String filePath) {
        filePath = filePath.trim();
        // With no '/', lastIndexOf gives -1 and the whole trimmed path is returned.
        int start = filePath.lastIndexOf("/");
        return filePath.substring(start + 1);
    }

    public static boolean isFileExists(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        File f = new File(url);
        return f.exists();
    }

    public static File getVideoCacheFile(String path) {
        String parent = getCachePath();
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        // The cache file is named by the MD5 of the path plus its extension, so the same source
        // path always maps to the same file.
        String child = Util.md5(path) + "." + Util.getExtensionName(path);
        String filePath = parent + "/" + child;
        return new File(filePath);
    }

    public static String getAudioCachePath() {
        String parent = getCachePath();
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        // Unlike getCachePath, this method does not create the audio directory.
        return parent + "/audio";
    }

    public static String getVideoCachePath() {
        String parent = getCachePath();
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        return parent + "/video";
    }
}
