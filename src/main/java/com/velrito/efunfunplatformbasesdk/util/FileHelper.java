/*
 * Provides static file and storage helpers for an Android app: creating, writing, appending,
 * reading and recursively deleting files, checking SD card state and free space, loading a
 * key:value config file and keeping booleans and strings in one SharedPreferences file. Most write
 * paths go through createFile, which makes the file if it is missing, and makeDir, which only
 * succeeds while external storage is mounted. The append helpers always seek to the current end
 * before writing. When an append fails, checkSdCard turns a missing card or too little free space
 * into a typed exception; otherwise the caller gets ERROR. No state is kept between calls apart
 * from files on disk and the shared preferences file.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class FileHelper{
    /**
     * Size of the chunk buffer readFile uses for each read call.
     */
    private static final int MAX_LENTH = 1024;
    /**
     * 从sdcard读取配置属性文件
     */
    private static final int LOADFROM_SDCARD = 1;
    /**
     * 从工程assets目录读取资
     */
    private static final int LOADFROM_ASSETS = 0;
    /**
     * 失败
     */
    public static final int ERROR = -1;
    /**
     * 无错误
     */
    public static final int NONE = 0;

    /**
     * 配置属性文件名
     */
    public static final String CONFIG_FILENAME = "system.properties";
    /**
     * 手机存储路径
     */
    public static final String fileName = "./data/data/" + "com.velrito.app"
            + "/files/" + "velrito";

    /**
     * 将字节资转换为文件
     *
     * @param byteData
     *        字节资
     * @param rootPath
     *        根目录
     * @param filePath
     *        文件路径
     * @return 文件对象，失败返回null
     */
    public static File translateBytesToFile(byte[] byteData, String rootPath,
                                            String filePath) {

        // makeDir only succeeds while the SD card is mounted, so with no card this method returns
        // null before touching filePath; rootPath is used only to create the directory, and
        // filePath is opened on its own.
        if (makeDir(rootPath)) {
            File file = null;

            BufferedOutputStream fileOutputStream = null;
            try {
                file = createFile(filePath);
                // createFile ignores the result of createNewFile, so existence is checked again
                // here before writing.
                if (file == null || !file.exists()) {
                    file = null;
                } else {
                    // A FileOutputStream opened without append truncates the file, so byteData
                    // replaces any earlier content rather than being added to it.
                    fileOutputStream = new BufferedOutputStream(
                            new FileOutputStream(file));
                    fileOutputStream.write(byteData);
                    fileOutputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed close may leave the data incompletely written, so the file is
                        // reported as a failure.
                        file = null;
                    }
                }
            }
            return file;
        }
        return null;
    }

    /**
     * 创建文件
     *
     * @param filePath
     *        文件路
     * @return 文件对象
     * @throws SDNotEnouchSpaceException
     */
    public static File createFile(String filePath)
            throws SDNotEnouchSpaceException {
        File file = new File(filePath);

        if (!isFileExist(file)) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new SDNotEnouchSpaceException(e.getMessage());
            }
        }

        return file;
    }

    /**
     * Always returns true; a missing path or a plain file is left untouched, and nothing reports
     * whether any delete succeeded.
     */
    public static boolean deldir(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return true;
        if (file.listFiles().length != 0) {
            File[] files = file.listFiles();// 获取文件夹下所有文件和文件夹
            // Subdirectories are emptied recursively first, because File.delete only removes a
            // directory once it is empty.
            for (int i = 0, len = file.listFiles().length; i < len; i++) {
                if (files[i].isDirectory()) { // 如果是文件夹，递归调用，进行删除文件操作
                    try {
                        deldir(files[i].getCanonicalPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                files[i].delete();
            }
            file.delete();
        } else {
            file.delete();
        }

        return true;
    }

    /**
     * 递归删除文件
     *
     * @param fileToDelete
     *        被删除的文件
     * @return 始终返回true
     */
    public static boolean deleteDir(File fileToDelete) {
        // Removes the whole tree depth-first and then fileToDelete itself, which may also be a
        // plain file; the true result says nothing about whether deletion worked.
        if (fileToDelete.isDirectory()) {
            File[] files = fileToDelete.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    deletefile(files[i]);
                }
            }
        }
        fileToDelete.delete();
        return true;
    }

    /**
     * Does the same walk as deleteDir, deleting subdirectories recursively and files one by one
     * before removing fileToDelete.
     */
    public static boolean deleteFile(File fileToDelete) {
        if (fileToDelete.isDirectory()) {
            File[] files = fileToDelete.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    deletefile(files[i]);
                }
            }
        }
        fileToDelete.delete();
        return true;
    }

    /**
     * Null gives false and a missing path gives true; otherwise the result is File.delete's, which
     * fails for a non-empty directory.
     */
    public static boolean deleteFile(String path) {
        if (path == null)
            return false;
        File fileToDelete = new File(path);
        if (fileToDelete.exists()) {
            return fileToDelete.delete();
        }
        return true;
    }

    /**
     * Only deletes regular files, so a directory passed here is left in place; the result is
     * always true.
     */
    private static boolean deletefile(File file) {
        if (file.isFile()) {
            file.delete();
        }
        return true;
    }

    /**
     * 获取本地文件size，如果不存在则创建
     *
     * @param path
     *        文件路径
     * @return 文件大小
     */
    public static long getLocalFileSize(String path) {
        File file = null;
        try {
            // Creates an empty file if none exists, so a new path reports size 0 and leaves a file
            // behind.
            file = createFile(path);
        } catch (SDNotEnouchSpaceException e) {
            VelritoLog.e(e.getMessage(),
                    "FileHelper.java getLocalFileSize() Exception");
        }
        // If createFile threw, file is still null, and isFileExist then yields 0 instead of a
        // NullPointerException.
        return isFileExist(file) ? file.length() : 0;

    }

    /**
     * 获取手机当前用户可用存储空间字节数。
     *
     * @return 可用字节数
     */
    public static long getPhoneFreeBytesCount() {
        // 取得data目录路径
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // 获取block的SIZE
        long blockSize = stat.getBlockSize();
        // blockSize is widened to long before multiplying, so a large disk does not overflow int;
        // for example 4096 bytes times 1,000,000 blocks gives 4,096,000,000, more than int can
        // hold.
        return blockSize * stat.getAvailableBlocks();
    }

    /**
     * 读取sd卡当前剩余存储空间。
     *
     * @return 可用字节数
     */
    public static long getSdCardFreeBytesCount() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return blockSize * stat.getAvailableBlocks();
    }

    /**
     * 判断文件是否存在
     *
     * @param file
     *        文件对象
     * @return 是否存在
     */
    public static boolean isFileExist(File file) {
        // Accepts null, which several callers rely on after a failed create.
        return file != null && file.exists();
    }

    /**
     * 判断sd卡是否可用
     *
     * @return 是否可用
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 读取配置属性文件，每行格式为 key:value，以#开头的行为注释
     */
    public static HashMap<String, String> loadProperties(Context ctx) {
        InputStream inputStream = null;
        HashMap<String, String> properties = new java.util.HashMap<String, String>();

        StringBuffer sb = new StringBuffer();
        int reader = 0;

        try {
            try {
                // The SD card path already falls back to assets on its own; this outer catch tries
                // assets once more if anything at all was thrown, but only an IOException from
                // that retry is caught.
                inputStream = readSystemProperties(ctx, LOADFROM_SDCARD);
            } catch (Exception e) {
                try {
                    inputStream = readSystemProperties(ctx, LOADFROM_ASSETS);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    inputStream = null;
                }
            }

            if (inputStream != null) {
                // Reads one byte at a time, turning each into one char, until '\n' or end of
                // stream; the last line is still handled after read returns -1, and the outer loop
                // then stops.
                while (reader != -1) {
                    sb.delete(0, sb.length());
                    while (true) {
                        reader = inputStream.read();
                        if (reader == -1 || reader == '\n') {
                            break;
                        }
                        sb.append((char) reader);
                    }
                    // Trimming also drops a trailing '\r', so lines ending in CRLF parse the same
                    // as lines ending in LF.
                    String str = sb.toString().trim();

                    if (str.length() == 0 || str.startsWith("#")) {
                        continue;
                    }

                    // The split happens at the first colon only, so "a:b:c" gives key "a" and
                    // value "b:c"; spaces next to the colon stay in the key or value, and lines
                    // without a colon are skipped. A repeated key keeps its last value.
                    int colon = str.indexOf(":");
                    if (colon != -1) {
                        properties.put(str.substring(0, colon), str.substring(colon + 1));
                    }

                }

                return properties;
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            VelritoLog.e("read property file", e.getMessage() + "fail");
            return properties;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                VelritoLog.e("read property file", e.getMessage() + "fail");
            }
        }

    }

    /**
     * 创建指定路径上的文件夹
     *
     * @param filePath
     *        指定路径
     * @return 是否成功
     */
    public static boolean makeDir(String filePath) {
        // The result depends on external storage being mounted, not on where filePath is: with no
        // card it returns false without creating anything, even for an internal path.
        File file = new File(filePath);

        if (isSdCardAvailable()) { // 在sdcard上创建文件夹
            return !isFileExist(file) ? file.mkdirs() : true;
        } else {
            return false;
        }
    }

    /**
     * Each directory is created with mkdirs if it is missing; a path that already exists passes on
     * the previous result. For example, if root fails but other and com already exist, the result
     * is false, while if com is missing and created, the result is true whatever happened before.
     */
    public static boolean makeDir(String rootPath, String otherPath, String comPath) {

        File file = null;
        boolean root = false;
        boolean other = false;
        boolean com = false;

        file = new File(rootPath);
        root = !isFileExist(file) ? file.mkdirs() : true;

        file = new File(otherPath);
        other = !isFileExist(file) ? file.mkdirs() : root;

        file = new File(comPath);
        com = !isFileExist(file) ? file.mkdirs() : other;

        return com;
    }

    public static boolean makeRootDir() {
        String rootPath;
        if (isSdCardAvailable()) {
            // With a card mounted, the internal copy of the root is removed before the external
            // one is used.
            deldir(fileName);
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/velrito";
        } else {
            rootPath = fileName;
        }

        // makeDir returns false whenever the card is unmounted, so the internal fallback path is
        // never created by this call.
        return makeDir(rootPath);
    }

    /**
     * This method and the other SharedPreferences helpers all use one private preferences file
     * named "FILEPATH".
     */
    public static boolean readBooleanFromSpXml(Context context, String key,
                                               boolean defValue) {
        boolean value;
        try {
            SharedPreferences prefs = context.getSharedPreferences("FILEPATH",
                    Context.MODE_PRIVATE);
            value = prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            // Any exception makes the result false, whatever defValue is.
            value = false;
        }
        return value;
    }

    public static String readFile(String filePath) {
        RandomAccessFile randomAccessfile = null;
        byte[] buffer = new byte[MAX_LENTH];
        int n = 0;
        StringBuffer stringBuffer = new StringBuffer();
        try {

            try {
                // Opens in "rw" mode through createFile, so a missing file is created and read as
                // "".
                randomAccessfile = new RandomAccessFile(createFile(filePath),
                        "rw");
            } catch (SDNotEnouchSpaceException e) {
                VelritoLog.e(e.getMessage(), "sd not enouch sapce");
                return "";
            }

            while ((n = randomAccessfile.read(buffer)) != -1) {
                // Each chunk is decoded with the platform default charset on its own.
                stringBuffer.append(new String(buffer, 0, n));
            }

        } catch (IOException e) {
            e.printStackTrace();
            VelritoLog.e(e.getMessage(), " fail");
        } finally {
            try {
                if (randomAccessfile != null) {
                    randomAccessfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                VelritoLog.e(e.getMessage(), " fail");
            }
        }
        // After an IOException, the text read before the failure is still returned.
        return stringBuffer.toString();
    }

    public static String readStringFromSpXml(Context context, String key,
                                             String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("FILEPATH",
                Context.MODE_PRIVATE);
        String value = prefs.getString(key, defValue);
        return value;
    }

    /**
     * 从sdcard或<code>Context.getAssets()</code>中读取配置文件流
     *
     * @param ctx
     *        应用程序上下
     * @param loadType
     *        从哪儿读取
     * @return 文件输入流
     * @throws IOException
     */
    private static InputStream readSystemProperties(Context ctx, int loadType)
            throws IOException {
        InputStream is = null;
        // Any loadType other than the two constants leaves is null.
        if (loadType == LOADFROM_ASSETS) {
            is = ctx.getAssets().open(CONFIG_FILENAME);
        } else if (loadType == LOADFROM_SDCARD) {
            if (isSdCardAvailable()) {
                // Uses a fixed /sdcard path rather than getExternalStorageDirectory, and falls
                // back to the bundled asset when that file is absent.
                File file = new File("/sdcard/" + CONFIG_FILENAME);
                if (!file.exists()) {
                    is = ctx.getAssets().open(CONFIG_FILENAME);
                } else {
                    is = new FileInputStream(file);
                }
            } else {
                is = ctx.getAssets().open(CONFIG_FILENAME);
            }
        }

        return is;
    }

    public static void storeBooleanToSpXml(Context context, String key,
                                           boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("FILEPATH",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and its boolean result is not checked.
        editor.commit();
    }

    public static void storeStringToSpXml(Context context, String key,
                                          String value) {
        SharedPreferences prefs = context.getSharedPreferences("FILEPATH",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns normally when the card is mounted and has at least data.length free bytes; otherwise
     * it throws the exception that matches.
     */
    public static void checkSdCard(byte[] data) throws SDUnavailableException,
            SDNotEnouchSpaceException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            throw new SDUnavailableException("sd_Unavailable");
        }
        if (getSdCardFreeBytesCount() < data.length)
            throw new SDNotEnouchSpaceException("sd_NotEnoughSpace");
    }

    /**
     * Appends buff at the current end of fos and returns buff.length, or 0 for a null buff. On a
     * null stream or an IOException, checkSdCard may throw first; otherwise ERROR is returned.
     */
    public static int writeFile(RandomAccessFile fos, byte[] buff)
            throws SDUnavailableException, SDNotEnouchSpaceException {
        int len = 0;
        if (buff != null) {
            if (fos == null) {
                checkSdCard(buff);
                return ERROR;
            } else {
                try {
                    len = buff.length;
                    // Seeking to the current length makes every write an append, whatever the file
                    // pointer was before.
                    fos.seek(fos.length());
                    fos.write(buff);
                } catch (IOException e) {
                    VelritoLog.e(e.getMessage(), " fail");
                    checkSdCard(buff);
                    return ERROR;
                }
            }
        }
        return len;
    }

    /**
     * Same as the two-argument form but writes only the first length bytes of buff; it returns
     * length even when buff is null and nothing is written.
     */
    public static int writeFile(RandomAccessFile fos, byte[] buff, int length)
            throws SDUnavailableException, SDNotEnouchSpaceException {
        if (buff != null) {
            if (fos == null) {
                checkSdCard(buff);
                return ERROR;
            } else {
                try {
                    fos.seek(fos.length());
                    fos.write(buff, 0, length);
                } catch (IOException e) {
                    VelritoLog.e(e.getMessage(), " fail");
                    checkSdCard(buff);
                    return ERROR;
                }
            }
        }
        return length;
    }

    /**
     * Opens, appends and closes the file in one call and returns the number of bytes written; an
     * empty or null buff returns 0 without creating the file.
     */
    public static int writeFile(byte[] buff, String filePath)
            throws SDUnavailableException, SDNotEnouchSpaceException {
        int len = 0;
        if (buff != null && buff.length > 0) {
            RandomAccessFile fos = null;
            try {
                try {
                    fos = new RandomAccessFile(createFile(filePath), "rw");
                    fos.seek(fos.length());
                    fos.write(buff);
                    len = buff.length;
                } catch (IOException e) {
                    // After a failed write, the card check can raise a more specific exception; if
                    // it does not, 0 is returned, and the finally block still closes the file.
                    checkSdCard(buff);
                    len = 0;
                    return len;
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return len;
    }
}
