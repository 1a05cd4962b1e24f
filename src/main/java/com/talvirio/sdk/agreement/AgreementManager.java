/*
 * Keeps a single registry, keyed by the creative id string, of VAST entities, their player
 * controllers and their show listeners. show() checks the entity and its id, caches the entity and
 * listener, creates a new controller and starts playback. pause() and resume() find the controller
 * through the entity's id. parseAgreementData() hands the XML to an AgreementTask and forwards
 * each callback to the caller's listener only when that listener is non-null.
 */
package com.talvirio.sdk.agreement;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VastPlayerController;

import java.util.HashMap;
import java.util.Map;

public class AgreementManager {
    private static final String TAG = "AgreementManager";

    /**
     * Created lazily by the first getInstance(); the three maps belong to this one instance and
     * last as long as it does.
     */
    private static AgreementManager instance;

    /**
     * All three maps use the same createId keys; a put with an id that is already present
     * overwrites the earlier value.
     */
    private Map<String, VastEntity> vastEntityMap = new HashMap<String, VastEntity>();
    private Map<String, VastPlayerController> controllerMap = new HashMap<String, VastPlayerController>();
    private Map<String, AgreementShowListener> showListenerMap = new HashMap<String, AgreementShowListener>();

    public static AgreementManager getInstance() {
        if (instance == null) {
            instance = new AgreementManager();
        }

        return instance;
    }

    /**
     * Replaces any listener already registered under the same id; a null listener is stored as a
     * value.
     */
    public void addShowListener(String createId, AgreementShowListener listener) {
        showListenerMap.put(createId, listener);
    }

    public void clearShowListener(String createId) {
        showListenerMap.remove(createId);
    }

    public VastPlayerController getController(String createId) {
        // Returns null both for an id that is absent and for an id mapped to null; the two getters
        // below behave the same way.
        if (controllerMap.containsKey(createId)) {
            return controllerMap.get(createId);
        } else {
            return null;
        }
    }

    public AgreementShowListener getShowListener(String createId) {
        if (showListenerMap.containsKey(createId)) {
            return showListenerMap.get(createId);
        } else {
            return null;
        }
    }

    public VastEntity getVastEntity(String createId) {
        if (vastEntityMap.containsKey(createId)) {
            return vastEntityMap.get(createId);
        } else {
            return null;
        }
    }

    /**
     * 解析Vast协议数据
     */
    public void parseAgreementData(AgreementAdSize adSize, String xmlContent, final AgreementParseListener parseListener) {
        AgreementTask agreementTask = new AgreementTask();
        // The wrapper lets callers pass a null parseListener; on success it also logs the entity
        // before forwarding it.
        agreementTask.execute(adSize, xmlContent, new AgreementParseListener() {
            @Override
            public void onParseCanceled() {
                if (parseListener != null) {
                    parseListener.onParseCanceled();
                }
            }

            @Override
            public void onParseFailed() {
                if (parseListener != null) {
                    parseListener.onParseFailed();
                }
            }

            @Override
            public void onParseSuccess(VastEntity vastEntity) {
                Log.e(TAG, "onParseSuccess :" + vastEntity);
                if (parseListener != null) {
                    parseListener.onParseSuccess(vastEntity);
                }
            }

            @Override
            public void onStartParse() {
                if (parseListener != null) {
                    parseListener.onStartParse();
                }
            }
        });
    }

    public void pause(VastEntity vastEntity) {
        // vastEntity must be non-null here, because unlike show() there is no null check; an id
        // with no controller is skipped without a callback.
        String createId = vastEntity.getCreateId();
        VastPlayerController vastPlayerController = getController(createId);
        if (vastPlayerController != null) {
            vastPlayerController.pause();
        }
    }

    public void removeController(String createId) {
        // Removes only the controller; the entity and listener for the id stay in their maps.
        controllerMap.remove(createId);
    }

    public void resume(VastEntity vastEntity) {
        String createId = vastEntity.getCreateId();
        VastPlayerController vastPlayerController = getController(createId);
        if (vastPlayerController != null) {
            vastPlayerController.resume();
        }
    }

    public void setController(String createId, VastPlayerController vastPlayerController) {
        controllerMap.put(createId, vastPlayerController);
    }

    public void setVastEntity(String createId, VastEntity vastEntity) {
        vastEntityMap.put(createId, vastEntity);
    }

    public void show(Context context, VastEntity vastEntity, AgreementShowListener showListener) {
        // Uses type 1, which takes the startPlayer path.
        show(context, 1, vastEntity, showListener);
    }

    public void show(Context context, int type, VastEntity vastEntity, AgreementShowListener showListener) {
        // Code 132 is used both for a missing entity and for an empty id; only the message tells
        // them apart.
        if (vastEntity == null) {
            if (showListener != null) {
                showListener.onShowError(132, "no ad found.");
            }
            return;
        }
        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            if (showListener != null) {
                showListener.onShowError(132, "missing ad id.");
            }
            return;
        }

        //缓存对象
        setVastEntity(createId, vastEntity);
        addShowListener(createId, showListener);

        //启动播放器
        VastPlayerController vastPlayerController = new VastPlayerController();
        // A new controller replaces any earlier one for the same id in controllerMap; the earlier
        // one is not paused or told about it.
        setController(createId, vastPlayerController);
        // Type 1 gives startPlayer only the id; any other value gives the entity itself to
        // playVast.
        if (type == 1) {
            vastPlayerController.startPlayer(context, createId);
        } else {
            vastPlayerController.playVast(context, vastEntity);
        }
    }
}
