/*
 * Builds the local cache path for each piece of downloaded material and checks whether a cached
 * file still matches an expected SHA-256 hash. downloadMaterial builds the target file name from
 * the material's key, mode and file type, then passes it with the URL and listener to Downloader.
 * getMaterialCachePath takes its base directory from getCacheDir, which prefers the external cache
 * and falls back to internal storage. checkFileIsValid hashes the file through getFileSignature
 * and toHexString and compares the result with the server's hash.
 */
package com.ralrilor.app.paylibrary.material;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralrilor.app.paylibrary.network.download.DownloadListener;
import com.ralrilor.app.paylibrary.network.download.Downloader;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MaterialDownloader {

    private static final String TAG = "[MaterialDownloader]";

    public static final String MATERIAL_BASE_CACHE_PATH="material";

    /**
     * The material's key and mode type must already be set, because they form the file name; this
     * is the same path that checkFileIsValid is asked about before a download is queued.
     */
    public static void downloadMaterial(Context context, MaterialBean material, DownloadListener listener) {
        String url = material.getUrl();
        String fileType = material.getFileType();
        String file = getMaterialCachePath(context,material.getMaterialKey(), material.getModeType())+"."+fileType;
        Downloader.download(url, file, listener);
    }

    /**
     * 获取素材本地缓存文件的长期路径
     * <p>
     * 完整的有效的缓存路径格式为 basePath/material/placementId+mode
     */
    public static String getMaterialCachePath(Context context, String placementId,int mode) {
        try {
            String key = placementId+mode;
            String cachePath = getCacheDir(context);
            // When no cache directory can be found, null is returned instead of a path.
            if (TextUtils.isEmpty(cachePath)) {
                return null;
            }
            // Example: cache dir "/c", placementId "p1", mode 0 gives "/c/material/p10"; callers
            // append "." plus the file type.
            return cachePath + File.separator + MATERIAL_BASE_CACHE_PATH + File.separator + key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static String getCacheDir(Context context) {
        File file = null;
        //如果sd卡存在, 获取sd卡的路径, 获取内部存储路径
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            file = context.getExternalCacheDir();
        }
        if (file == null) {
            file = context.getCacheDir();
        }

        if (null != file) {
            return file.getAbsolutePath();
        } else
            return null;
    }

    /**
     * 获取文件的 SHA-256
     */
    private static String getFileSignature(File file) {
        String algorithm = "SHA-256";
        MessageDigest messageDigest = null;
        InputStream inputStream = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Reads the file in 8192-byte chunks, so a large file is hashed without being loaded whole
        // into memory.
        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((read = inputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            // A SHA-256 digest is 32 bytes, so the result is a 64-character lowercase hex string.
            return toHexString(messageDigest.digest());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff" and not
            // "ffffffff". Byte 10 gives "a", which the next lines pad to "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 检测文件是否有效
     * 返回值true则可以不用重新下载
     */
    public static boolean checkFileIsValid(String cachePath, String serverFileSha256) {
        File file = new File(cachePath);
        if (!file.exists()) {
            return false;
        }

        // This is null when hashing failed, and equalsIgnoreCase then returns false, so the file
        // counts as invalid.
        String localFileSha256 = MaterialDownloader.getFileSignature(file);

        SDKLog.log(TAG, "checkFileIsValid cachePath:" + cachePath + ",sha256:" + localFileSha256 + ",server sha256:" + serverFileSha256);

        // With no server hash, a cached file is never accepted and the material is downloaded
        // again.
        if (TextUtils.isEmpty(serverFileSha256)) {
            return false;
        }

        // The comparison ignores case because the local hash is always lowercase while the server
        // value may use uppercase.
        if (serverFileSha256.equalsIgnoreCase(localFileSha256)) {
            return true;
        } else {
            return false;
        }
    }
}
