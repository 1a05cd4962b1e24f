/*
 * Downloads the icon and load material for every configured placement and reports the outcome to
 * registered listeners on the main thread. downloadMaterials asks calculateAndArrangeMaterial for
 * the material whose cached file is missing or fails the hash check; material with a valid cache
 * goes straight into cachedMaterial. The queued items are downloaded one at a time, each success
 * starting the next, and the first failure ends the run. hasDealFinish and hasDealSuccess keep the
 * final outcome, so a listener added later gets it at once. Success and failure deliveries remove
 * each listener after calling it; start and progress deliveries keep them.
 */
package com.ralrilor.app.paylibrary.material;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.SDKError;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.listener.OnMaterialDownloadListener;
import com.ralrilor.app.paylibrary.network.download.DownloadListener;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaterialManager {

    private static final String TAG="[MaterialManager]";

    /**
     * A copy-on-write list lets the delivery loops remove listeners while iterating, because each
     * iterator works on a snapshot.
     */
    private CopyOnWriteArrayList<OnMaterialDownloadListener> downloadListeners = new CopyOnWriteArrayList<>();

    private static MaterialManager instance;

    private boolean hasDealFinish = false;//素材已经处理完成，还有可能是失败的，这个字段主要为了设置平常后来的downloadListener方便直接返回交付结果
    private boolean hasDealSuccess = false;//素材处理结果是否成功
    private Map<String, MaterialBean> cachedMaterial = new HashMap<>(); //key为 placementId+modeType
    /**
     * Posting through this handler runs every listener callback on the main thread, whatever
     * thread the Downloader callback arrives on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }
        return instance;
    }

    /**
     * 添加下载监听
     */
    public void addDownloadListener(OnMaterialDownloadListener downloadListener) {
        downloadListeners.add(downloadListener);
        // The listener is added before this check so that the delivery posted for a finished run
        // includes it. The delivery goes to every listener still registered, not only this one.
        if (isMaterialDealFinish()) {
            if (isMaterialDealSuccess()) {//结束且成功，直接交付成功
                deliveryDownloadSuccess();
            } else {//结束，但是失败，直接交付失败
                // Uses the same error code 20001 as a failed download in downloadNextMaterial.
                deliveryDownloadFail(new SDKError(20001,"material deal didn't success"));
            }
        }
    }

    public void removeDownloadListener(OnMaterialDownloadListener downloadListener) {
        downloadListeners.remove(downloadListener);
    }

    /**
     * 获取处理过的本地缓存的素材
     */
    public MaterialBean getCachedMaterial(String placementId, int modeType) {
        // Key is placementId with the mode appended, e.g. "p1" and 0 give "p10". Returns null for
        // material that was neither valid in cache nor downloaded.
        String key = placementId + modeType;
        if (cachedMaterial.containsKey(key)) {
            return cachedMaterial.get(key);
        }
        return null;
    }

    private void deliveryDownloadFail(final SDKError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, not when it is posted, so listeners
                // added in between are also notified.
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    Iterator<OnMaterialDownloadListener> iterator = downloadListeners.iterator();
                    while (iterator.hasNext()) {
                        OnMaterialDownloadListener listener = iterator.next();
                        if (listener != null) {
                            listener.onDownloadFailed(error);
                            // The final result is one-shot: each listener is dropped after
                            // receiving it, so a later run needs the listener to be added again.
                            removeDownloadListener(listener);
                        }
                    }
                }
            }
        });
    }

    private void deliveryDownloadSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    Iterator<OnMaterialDownloadListener> iterator = downloadListeners.iterator();
                    while (iterator.hasNext()) {
                        OnMaterialDownloadListener listener = iterator.next();
                        if (listener != null) {
                            listener.onDownloadSuccess();
                            removeDownloadListener(listener);
                        }
                    }
                }
            }
        });
    }

    private void deliveryDownloadProgress(final int totalCount, final int currentCount, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    Iterator<OnMaterialDownloadListener> iterator = downloadListeners.iterator();
                    while (iterator.hasNext()) {
                        OnMaterialDownloadListener listener = iterator.next();
                        if (listener != null) {
                            listener.onProgress(totalCount, currentCount, progress);
                        }
                    }
                }
            }
        });
    }

    private void deliveryDownloadStart(final int totalCount, final int currentCount) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListeners != null && downloadListeners.size() > 0) {
                    Iterator<OnMaterialDownloadListener> iterator = downloadListeners.iterator();
                    while (iterator.hasNext()) {
                        OnMaterialDownloadListener listener = iterator.next();
                        if (listener != null) {
                            listener.onDownloadStart(totalCount, currentCount);
                        }
                    }
                }
            }
        });
    }

    public boolean isMaterialDealFinish() {
        return hasDealFinish;
    }

    public boolean isMaterialDealSuccess() {
        return hasDealSuccess;
    }

    /**
     * 下载素材 入口
     */
    public void downloadMaterials() {
        SDKLog.log(TAG,"downloadMaterials start");
        List<MaterialBean> list = calculateAndArrangeMaterial();
        // An empty list means every material was already valid in cache, or nothing was configured
        // (the method returns null when the placement map is empty); both count as success.
        if (list == null || list.size() == 0) {
            SDKLog.log(TAG,"downloadMaterials failed,no material need to download");
            hasDealFinish = true;
            hasDealSuccess = true;
            deliveryDownloadSuccess();
        } else {
            checkAndUpdateMaterials(list);
        }
    }

    /**
     * 下载素材(或者更新本地缓存的素材)
     */
    private void checkAndUpdateMaterials(List<MaterialBean> list) {
        // Indexes start at 1 and the total is the list size; the list is non-empty here because of
        // the check in downloadMaterials.
        downloadNextMaterial(1, list.size(), list);
    }


    /**
     * 按顺序逐个下载素材，currentFileIndex 从1开始
     */
    private void downloadNextMaterial(final int currentFileIndex, final int totalFileCount, final List<MaterialBean> materialBeans) {

        SDKLog.log(TAG,"downloadNextMaterial ready to start ------ total:"+totalFileCount+",current:"+currentFileIndex);
        // Turns the 1-based index into a list position, e.g. file 1 of 3 reads element 0.
        MaterialBean material = materialBeans.get(currentFileIndex - 1);
        MaterialDownloader.downloadMaterial(PaySdk.getContext(), material, new DownloadListener() {
            @Override
            public void onDownloadStart() {
                SDKLog.log(TAG,"downloadNextMaterial start ------ total:"+totalFileCount+",current:"+currentFileIndex);
                deliveryDownloadStart(totalFileCount, currentFileIndex);
            }

            @Override
            public void onProgress(int progress) {
                SDKLog.log(TAG,"downloadNextMaterial ------ total:"+totalFileCount+",current:"+currentFileIndex+",progress:"+progress);
                deliveryDownloadProgress(totalFileCount, currentFileIndex, progress);
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                SDKLog.log(TAG,"downloadNextMaterial success ------ total:"+totalFileCount+",current:"+currentFileIndex+",filePath:"+filePath);
                material.setCachedPath(filePath);
                // Stores the material under key plus mode, the same key format getCachedMaterial
                // looks up, e.g. "p1" and mode 1 give "p11".
                cachedMaterial.put(material.getMaterialKey() + material.getModeType(), material);
                // Once the last file (e.g. 3 of 3) succeeds, the final state is set; otherwise the
                // next download starts from inside this callback.
                if (currentFileIndex >= totalFileCount) {
                    SDKLog.log(TAG,"downloadNextMaterial success callback");
                    hasDealFinish = true;
                    hasDealSuccess = true;
                    deliveryDownloadSuccess();
                } else {
                    downloadNextMaterial(currentFileIndex + 1, totalFileCount, materialBeans);
                }
            }

            @Override
            public void onDownloadFailed(int code, String message) {
                SDKLog.log(TAG,"downloadNextMaterial failed ------ total:"+totalFileCount+",current:"+currentFileIndex+",code:"+code+",message:"+message);
                // A failure stops the chain: later items are never tried, while items already
                // downloaded stay in cachedMaterial.
                hasDealFinish = true;
                hasDealSuccess = false;
                deliveryDownloadFail(new SDKError(20001,"download next material failed"));
            }
        });
    }

    /**
     * 计算并且整理好 配置中 需要的素材 整理为List
     * 已有有效缓存的素材直接放入缓存，只有需要下载的在上述List中
     */
    private List<MaterialBean> calculateAndArrangeMaterial() {
        // The map is keyed by placement id, and each key becomes a material key below.
        Map<String,ProductBean> map = ConfigManager.getInstance().getAllPlacementIncludedProducts();
        if(map==null||map.size()==0) return null;
        ArrayList<MaterialBean>list=new ArrayList<>();

        Set<String>keys= map.keySet();
        for (String pid:keys){
            ProductBean productBean=map.get(pid);
            if (productBean==null) continue;
            // Mode 0 is the icon and mode 1 is the load material; the mode becomes part of both
            // the cache key and the file name.
            checkAndDealMaterialBean(pid,0,productBean.getIcon(),list);
            checkAndDealMaterialBean(pid,1,productBean.getLoad(),list);
        }
        return list;
    }

    private void checkAndDealMaterialBean( String placementId,int mode,MaterialBean materialBean,List<MaterialBean>materialBeanList){
        SDKLog.log(TAG,"check material start for pid:"+placementId+",type:"+mode);
        // Material that is missing or has no URL is skipped: it is neither cached nor queued, so
        // getCachedMaterial returns null for it.
        if (materialBean==null||TextUtils.isEmpty(materialBean.getUrl())){
            SDKLog.log(TAG,"check material failed null,for pid:"+placementId+",type:"+mode);
        }else{
            SDKLog.log(TAG,"check material start for pid:"+placementId+",type:"+mode+",url:"+materialBean.getUrl());
            // Key and mode are set here because downloadMaterial and the success callback later
            // read them to build the file path and cache key.
            materialBean.setMaterialKey(placementId);
            materialBean.setModeType(mode);
            // Builds the same path that downloadMaterial writes to, so a file downloaded earlier
            // is found on the next run.
            String localPath= MaterialDownloader.getMaterialCachePath(PaySdk.getContext(),placementId,mode)+"." +materialBean.getFileType();
            // A file whose hash matches is used as it is; any other material is queued for
            // download.
            if (MaterialDownloader.checkFileIsValid(localPath,materialBean.getHash())){
                SDKLog.log(TAG,"check material has cache,local path:"+localPath+",url:"+materialBean.getUrl());
                materialBean.setCachedPath(localPath);
                cachedMaterial.put(placementId + mode, materialBean);
            }else{
                SDKLog.log(TAG,"check material need load:"+materialBean.getUrl());
                materialBeanList.add(materialBean);
            }
        }
    }

}
