/*
 * Builds cache and external-storage paths, decodes and saves bitmaps, downloads files, deletes
 * trees and reports sizes. External paths join storageDir, a directory and a file name.
 * isFileExist, createDir, createFile and writeStreamToFile all use that same scheme, so
 * getOrDownloadFile checks and writes the same place. Most methods catch their own exceptions and
 * report failure as null, an empty string or a default value.
 */
package com.hm750.www.heima.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.hm750.www.heima.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
    public static final String storagePath = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * Unlike storagePath, this ends with a separator, so a relative directory is appended
     * directly; dir "a" and file "b.png" give the root followed by a/b.png.
     */
    public static String storageDir = Environment
            .getExternalStorageDirectory()
            + File.separator;

    /**
     * 获取cache根路径
     *
     * @param context
     * @param dirName 要创建的文件夹名称
     * @return
     */
    public static String getCacheFolder(Context context, String dirName) {
        //最后的绝对路径
        String absCacheDir = "";
        // A null or empty name falls back to "sampleapp". The directory and any missing parents
        // are created, and the path is returned even if creation fails.
        if (TextUtils.isEmpty(dirName)) {
            dirName = "sampleapp";
        }
        if (absCacheDir.equals(""))
            absCacheDir = buildCachePath(context, dirName);

        File cacheDir = new File(absCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return absCacheDir;
    }

    /**
     * 生成cache目录
     *
     * @param context
     * @param dirName 要创建的文件夹名称
     * @return
     */
    public static String buildCachePath(Context context, String dirName) {
        String cacheFilePath = null;
        // Prefers the app's external cache directory when external storage is mounted. Falls back
        // to the internal cache directory only when none was found, then appends dirName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //外置存储可用，优先使用外置存储目录
            File extCache = context.getExternalCacheDir();
            if (extCache != null) {
                cacheFilePath = extCache.getPath();
            }
        }
        if (cacheFilePath == null) {
            //外置存储不可用，只能存在内置存储上
            File internalCache = context.getCacheDir();
            if (internalCache != null && internalCache.exists()) {
                cacheFilePath = internalCache.getPath();
            }
        }

        return cacheFilePath + File.separator + dirName;
    }

    public static Bitmap decodeSampledBitmap(String filename, int reqWidth, int reqHeight) {
        if (filename != null && filename.length() > 0) {
            File file = new File(filename);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass only fills in the dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, options);

                int bmpW = options.outWidth;
                int bmpH = options.outHeight;
                int size = 1, widthScale = 1, heightScale = 1;
                // Only the longer side sets the sample size, by integer division. For example,
                // 4000x3000 with reqWidth 1000 gives 4, while a square image keeps 1 because
                // neither branch matches. The decoder may round the factor down to a power of two.
                if (bmpW > bmpH && bmpW > reqWidth) {
                    widthScale = bmpW / reqWidth;
                    size = widthScale;
                } else if (bmpH > bmpW && bmpH > reqHeight) {
                    heightScale = bmpH / reqHeight;
                    size = heightScale;
                }
                if (size <= 0)
                    size = 1;
                options.inJustDecodeBounds = false;
                options.inSampleSize = size;
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    try {
                        // Decodes from the descriptor of the opened stream, and the finally block
                        // closes the stream afterwards. A missing file or a failed open returns
                        // null.
                        return BitmapFactory.decodeFileDescriptor(
                                inputStream.getFD(), null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String saveBitmap(Bitmap bitmap, boolean md5, Context context) {
        String dir = getCacheFolder(context, "MyMaterial");
        long currentTimeMillis = System.currentTimeMillis();
        // The name comes from the current time in milliseconds, so two saves in the same
        // millisecond target the same file.
        String filePath = dir + "/" + currentTimeMillis + ".png";
        if (md5) { //以哈希值作为文件名
            // In hash mode the name is the hash of the timestamp-plus-".png" string, with no
            // extension added.
            filePath = dir + "/" + ByteHashUtil.hash((currentTimeMillis + ".png").getBytes());
        }
        Logger.info("msgmsg", "saveBitmap:" + bitmap.getWidth() + "saveH" + bitmap.getHeight() + "filePath = " + filePath);
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    fileOutputStream)) {

            // The compress result is only logged. The path is returned even when compress reports
            // false; null comes only from an IOException.
            boolean state = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    bufferedOutputStream);
            Logger.info("msgmsg", "saveBitmapstate" + state);
            bufferedOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    public static String saveBitmapToCache(Bitmap bitmap, boolean md5, Context context) {
        String filePath = "";

        // Unlike saveBitmap, this writes into the sampleappcache folder under the external storage
        // root, not the app cache.
        String dir = getImageCacheDir();

        long currentTimeMillis = System.currentTimeMillis();
        filePath = dir + "/" + currentTimeMillis + ".png";
        if (md5) { //以哈希值作为文件名
            filePath = dir + "/" + ByteHashUtil.hash((currentTimeMillis + ".png").getBytes());
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    fileOutputStream)) {

            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    bufferedOutputStream);
            bufferedOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    /**
     * 获取文件路径或从网络下载写入SD卡
     *
     * @param fileUrl
     * @param saveDir         文件保存的目录
     * @param fileName 需要保存本地的文件名
     * @return
     */
    public static String getOrDownloadFile(String fileUrl, String saveDir, String fileName ) {
        Logger.error("TAG", "path:" + saveDir + "  fileName:" + fileName + "    :" + FileUtils.isFileExist(fileName, saveDir)+" urlStr:"+fileUrl);
        String resultFileName = "";

        try {
            //已存在本地 直接返回文件路径
            if (FileUtils.isFileExist(fileName, saveDir)) {
                // This is the same path isFileExist checked, so a hit returns without any network
                // access.
                resultFileName = new File(storageDir + saveDir + File.separator + fileName).getAbsolutePath();
                Logger.error("TAG", "isFileExist path:" + resultFileName);
            } else {
                //不存在本地  从网络下载到指定目录
                InputStream inputStream = openUrlStream(fileUrl);

                File downFile = writeStreamToFile(fileName, saveDir, inputStream);
                // Closed here because writeStreamToFile leaves the stream open. Any failure in
                // these steps is caught below and leaves the result as an empty string.
                inputStream.close();
                if (downFile != null) {
                    resultFileName = downFile.getAbsolutePath();
                    Logger.error("TAG", "resultFile:" + resultFileName);
                }
            }

        } catch (Exception e) {
            Logger.error("TAG", "读写数据异常:");
            e.printStackTrace();
        }
        return resultFileName;
    }

    /**
     * 打开网络地址的输入流
     *
     * @param fileUrl
     * @return
     * @throws IOException
     */
    public static InputStream openUrlStream(String fileUrl) throws IOException {
        // Uses default connection settings and hands back the response body; the caller owns
        // closing it. An HTTP error status surfaces as an IOException.
        URL url = new URL(fileUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        return conn.getInputStream();
    }

    /**
     * 创建文件
     * @param fileName
     * @param dir
     * @return
     * @throws IOException
     */
    public static File createFile(String fileName, String dir) throws IOException {
        // The parent directory must already exist. createNewFile leaves an existing file in place,
        // and the later FileOutputStream truncates it, so an old file of the same name is
        // overwritten.
        File file = new File(storageDir + dir + File.separator + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 创建目录
     * @param dir
     * @return
     */
    public static File createDir(String dir) {
        File dirF = new File(storageDir + dir);
        if (!dirF.exists()) {
            // mkdir creates only the last path level, so a nested dir works only when its parent
            // already exists.
            dirF.mkdir();
        }
        return dirF;
    }

    /**
     * 获取名为  sampleappcache 的缓存目录
     * @return
     */
    public static String getImageCacheDir() {
        String path = "";
        try {
            File imgDir = createDir("sampleappcache");
            if (imgDir != null) {
                path = imgDir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 检查文件是否存在
     * @param fileName
     * @param dir
     * @return
     */
    public static boolean isFileExist(String fileName, String dir) {
        File file = new File(storageDir + dir + File.separator + fileName);
        return file.exists();
    }

    /**
     * 输入流写入文件
     * @param fileName 文件名称
     * @param dir 文件目录
     * @param in 文件输入流
     * @return
     */
    public static File writeStreamToFile(String fileName, String dir, InputStream in) {
        // Returns null if creation or the copy fails; a partly written file is deleted. The stream
        // "in" is not closed here.
        File resultFile = null;
        FileOutputStream out = null;
        try {
            createDir(dir);
            resultFile = createFile(fileName, dir);
            out = new FileOutputStream(resultFile);
            byte[] buffer = new byte[4 * 1024];
            int read;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            Logger.error("TAG", "写数据异常");
            e.printStackTrace();
            if (resultFile != null) {
                resultFile.delete();
                resultFile = null;
            }
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Logger.error("TAG", "write2SDFromInput:" + e);
            }
        }
        return resultFile;
    }

    /**
     * 删除文件
     * @param strPath
     */
    public static void deleteRecursively(String strPath) {
        try {
            File file = new File(strPath);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    // Children are deleted first because a directory must be empty before delete
                    // succeeds on it.
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath());
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取glide磁盘缓存大小
     * @return
     */
    public static String getCacheSize() {
        try {
            // Sums the bytes in Glide's photo cache directory and formats them; any exception
            // gives "0B".
            return formatFileSize(getFolderSize(Glide.getPhotoCacheDir(BaseApplication.appContext.getApplicationContext())));
        } catch (Exception e) {
            e.printStackTrace();
            return "0B";
        }
    }

    /**
     * 获取指定目录大小
     *
     * @param f
     * @return
     */
    public static long getFolderSize(File f) {
        long size = 0;
        try {
            File flist[] = f.listFiles();
            // Recurses into subdirectories and adds file lengths. An exception ends the walk and
            // returns the total counted so far.
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {
        // Divides by 1024 at each step and uses the first unit whose value is below 1, one unit
        // up, rounding half up to two decimals. For example, 500 gives "500B", 1536 gives "1.50KB"
        // and 5,368,709,120 gives "5.00GB".
        double kiloByte = (double) fileS / 1024;
        if (kiloByte < 1) {
            return fileS + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString rounds the short printed decimal, not the exact binary
            // value of the double.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kiloByte));
            return bigDecimal.setScale(2,
                    BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(megaByte));
            return bigDecimal.setScale(2,
                    BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(gigaByte));
            return bigDecimal.setScale(2,
                    BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }

        BigDecimal bigDecimal = new BigDecimal(teraByte);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }
}
