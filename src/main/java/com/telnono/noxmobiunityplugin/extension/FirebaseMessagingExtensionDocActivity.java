package com.telnono.noxmobiunityplugin.extension;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.MessageForwardingService;
import com.telnono.noxmobiunityplugin.TelnonoSDKUnityPlugin;

public class FirebaseMessagingExtensionDocActivity extends TelnonoSDKUnityPlugin {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
		super.onCreate(savedInstanceState);

	}

	/**
	 * Propagate the data received from the push notification service
	 * @param intent the intent specified for the push notification service.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Intent forwarderIntent = new Intent(this, MessageForwardingService.class);
		forwarderIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
		forwarderIntent.putExtras(intent);
		forwarderIntent.setData(intent.getData());
		MessageForwardingService.enqueueWork(this, forwarderIntent);
	}

}
