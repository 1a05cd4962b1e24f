/*
 * Builds Retrofit services on the host that PaySdk reports, and encrypts request parameter maps.
 * createService caches one Retrofit instance and rebuilds it only when the host string changes; it
 * adds a trailing slash to the base URL and posts callbacks to the main looper. paramEncrypt
 * rewrites a map in place, so it must run after every parameter is added and before the map is
 * sent.
 */
package com.ralrilor.app.paylibrary.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.ralrilor.app.paylibrary.PaySdk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求基础：Retrofit 服务建在 PaySdk.getHost() 上，回调在主线程；请求参数 AES 加密。
 */
public class NetworkBase {

    /**
     * 与服务端约定的 AES 密钥（16 字节，AES-128）
     */
    private static final String AES_KEY = "ralrilorPayAes16";
    /**
     * PKCS5 padding fills the JSON up to the next multiple of 16 bytes: 20 bytes become 32, and
     * exactly 16 also become 32.
     */
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static Retrofit retrofit;
    private static String retrofitHost;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 参数 AES 加密，原地修改：全部参数转为 JSON 后用 AES 加密并 Base64 编码，
     * 参数表只剩下 "data" 一项。
     */
    public static void paramEncrypt(HashMap<String, Object> params) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            // The key is the UTF-8 bytes of the constant. AES accepts only 16, 24 or 32 bytes, and
            // any other length makes init throw.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(new Gson().toJson(params).getBytes(StandardCharsets.UTF_8));
            // Clearing only after doFinal succeeds means the map is left untouched if any crypto
            // step throws.
            params.clear();
            params.put("data", Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            // Any crypto failure reaches the caller as an unchecked IllegalStateException.
            throw new IllegalStateException("request parameter AES encrypt error", e);
        }
    }

    public static <T> T createService(Class<T> service) {
        String host = PaySdk.getHost();
        // Comparing hosts makes a host change take effect on the next createService call. Services
        // created earlier keep the old base URL.
        if (retrofit == null || !host.equals(retrofitHost)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Runs Retrofit's response callbacks on the main thread.
                            mainHandler.post(command);
                        }
                    })
                    .build();
            retrofitHost = host;
        }
        return retrofit.create(service);
    }
}
