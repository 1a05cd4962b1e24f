// Stand-in for Firebase Messaging's forwarding service (Firebase is not rebuilt): the intents
// handed to enqueueWork are kept, in order, so the forwarding can be seen.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MessageForwardingService extends Service {
    private static final List<Intent> enqueuedWork = new ArrayList<>();

    public static synchronized void enqueueWork(Context context, Intent intent) {
        enqueuedWork.add(intent);
    }

    public static synchronized List<Intent> getEnqueuedWork() {
        return new ArrayList<>(enqueuedWork);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
