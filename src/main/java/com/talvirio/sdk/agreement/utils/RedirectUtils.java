package com.talvirio.sdk.agreement.utils;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RedirectUtils {

    /**
     * follow redirect
     *
     * @param clickUrl        clickUrl
     * @param maxRedirectTime max redirect time, equal or less than 0 means no limit
     * @return clickUrl after redirect
     * @throws MaxRedirectException 重定向次数达到指定的最大次数时抛出异常
     */
    public static String followRedirect(String clickUrl, int maxRedirectTime)
            throws MaxRedirectException, IOException, ExecutionException, InterruptedException {
        if (clickUrl == null || clickUrl.equals("") || clickUrl.startsWith("market://")) {
            return clickUrl;
        }

        String oldUrl;
        String newUrl;
        newUrl = getRedirectUrlInThread(clickUrl);
        Log.d("RedirectUtils", "NewUrl=" + newUrl);
        int redirectTime = 0;
        // clickUrl trails one hop behind newUrl. When they are equal, the last request returned no
        // Location and the chain has ended. With maxRedirectTime 3, a fourth redirect throws; a
        // fourth request that ends the chain does not.
        while (!clickUrl.equals(newUrl)
                && newUrl != null && !newUrl.equals("") && !newUrl.startsWith("market://")) {
            oldUrl = newUrl;
            newUrl = getRedirectUrlInThread(oldUrl);
            Log.d("RedirectUtils", "NewUrl=" + newUrl);
            redirectTime++;
            if (maxRedirectTime > 0 && redirectTime >= maxRedirectTime && !oldUrl.equals(newUrl)) {
                throw new MaxRedirectException("max redirect times exceed");
            }
            clickUrl = oldUrl;
        }

        return newUrl;
    }

    private static String getRedirectUrlInThread(final String path) throws ExecutionException, InterruptedException {
        // 创建一个缓存线程池
        ExecutorService pool = Executors.newCachedThreadPool();
        // 创建实现了Callable接口的线程
        Callable<String> redirectCallable = new Callable<String>() {
            public String call() throws Exception {
                return getRedirectUrl(path);
            }
        };
        // 提交任务到线程池
        Future<String> future = pool.submit(redirectCallable);
        // 同步阻塞获取返回结果
        return future.get();
    }

    private static String getRedirectUrl(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(1000);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        if (location == null || location.equals("")) {
            return urlStr;
        } else if (location.startsWith("market://")) {
            return location;
        }

        //有些重定向是相对地址，需要单独处理成完整路径
        if (location.startsWith("/")) {
            StringBuilder absoluteHost = new StringBuilder();
            URL oldUrl = new URL(urlStr);
            String protocol = oldUrl.getProtocol();
            int port = oldUrl.getPort();
            absoluteHost.append(protocol).append("://").append(oldUrl.getHost());
            if (port > 0 && port != 80) {
                absoluteHost.append(":").append(port);
            }
            absoluteHost.append(location);
            location = absoluteHost.toString();
        }

        return location;
    }

    public static String getValueByName(String url, String name) {
        // Without a '?', the whole url is treated as the query. Returns the value of the first
        // part starting with "name=", or "" if none matches.
        String params = url.substring(url.indexOf("?") + 1);
        String[] paramsArr = params.split("&");
        for (String s : paramsArr) {
            if (s.startsWith(name + "=")) {
                return s.substring(name.length() + 1);
            }
        }
        return "";
    }
}
