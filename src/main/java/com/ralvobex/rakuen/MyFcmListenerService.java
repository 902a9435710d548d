/*
 * Turns incoming data push messages into a system notification that opens StartupActivity.
 * onMessageReceived forwards any non-empty data map to showNotification, which needs a "message"
 * entry for the title. A positive "message_id" together with a non-empty "type" is attached as
 * extras. A positive "user_id" without those suppresses the notification; otherwise it is shown
 * without extras.
 */
package com.ralvobex.rakuen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFcmListenerService extends FirebaseMessagingService {

	private static final String TAG = "MyFcmListenerService";
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		AppLog.logDebugWithTag(TAG + "onMessageReceived.data", data.toString());

		// An empty data map gives nothing to show.
		if(data.size() > 0){
			showNotification(data);
		}

	}
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
	}

	private void showNotification(Map<String, String> data) {

		if (!data.containsKey("message")){
			return;
		}
		Intent intent = new Intent(this, StartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		long messageId = 0;
		int userId = 0;
		if (data.containsKey("message_id") && !TextUtils.isEmpty(data.get("message_id"))) {
			// A non-numeric id throws NumberFormatException here.
			messageId = Long.parseLong(Objects.requireNonNull(data.get("message_id")));
		}
		if (data.containsKey("user_id") && !TextUtils.isEmpty(data.get("user_id"))) {
			userId = Integer.parseInt(Objects.requireNonNull(data.get("user_id")));
		}

		// Example: message_id "5" with type "2" adds the extras messageId 5 and type 2. user_id
		// "7" with no message_id returns without notifying.
		if (messageId > 0 && data.containsKey("type") && !TextUtils.isEmpty(data.get("type"))) {
			intent.putExtra("messageId", messageId);
			intent.putExtra("type", Integer.valueOf(Objects.requireNonNull(data.get("type"))));
		}else if(userId > 0){
			return;
		}
		final Bitmap iconImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


		// Request code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
		// extras with the latest message's. FLAG_IMMUTABLE is added from Android M on.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

		// Notifications post to the channel whose id is "channel1".
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel1");

		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setLargeIcon(iconImage);
		builder.setAutoCancel(true);
		builder.setContentTitle(data.get("message"));
		builder.setContentIntent(resultPendingIntent);
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		if (notificationManager != null) {
			// The notification id is fixed at 1, so each new notification replaces the previous
			// one.
			notificationManager.notify(1, builder.build());
		}

	}

}
