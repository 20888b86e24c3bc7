/*
 * Builds and posts a single status-bar notification. When the message or summary parses as JSON,
 * the ticker, title and text are taken from its parsed fields, with the message overriding the
 * summary. The previous notification is cancelled, and the new one is posted under the same id.
 */
package com.ralnozo.ecloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.utils.JsonValidator;

public class MiPushReceiver {
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mUserAccount;
	private String mStartTime;
	private String mEndTime;
	private String mRegId;
	private String mReason;
	private String mCommand;
	private long mResultCode = -1;
	private Context context = ECloudApp.i();
	private Bitmap largeIcon;
	private NotificationManager mNotiManager;

	/**
	 * Reads this.context, the application that was running when this receiver was created.
	 */
	public void showNotification(PendingIntent intent, String summary, String title, String message){
		// Uses the application context captured when this instance was created.
		Context context = this.context;
		String ns = Context.NOTIFICATION_SERVICE;
		mNotiManager = (NotificationManager) context.getSystemService(ns);
		String tickerText = summary;
		if(JsonValidator.valids(summary)){
			tickerText = JsonValidator.parseTitleNotice(summary);
		}
		
		if(JsonValidator.valids(message)){
			tickerText = JsonValidator.parseTitleNotice(message);
			title = JsonValidator.parseSenderNotice(message);
			message = JsonValidator.parseTitleNotice(message);
		}
		
		AudioManager am =(AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		am.getRingerMode();
		System.out.println("1notice=======>>>>");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context
				.getApplicationContext()).setContentIntent(intent)
				.setTicker(tickerText).setSmallIcon(R.drawable.notify_newmessage)
				.setContentTitle(title).setContentText(message)
				.setLargeIcon(largeIcon).setWhen(System.currentTimeMillis());
				if(largeIcon==null){
					largeIcon = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.notify_newmessage);
				}
		builder.setDefaults(20);
		
		// Same id as the notify call below, so at most one such notification is shown at a time.
		mNotiManager.cancel(R.string.app_name);
		builder.setAutoCancel(false);
		// On non-Xiaomi devices the notification is ongoing and cannot be swiped away; with
		// autoCancel off, tapping does not dismiss it either.
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			builder.setOngoing(false);
		} else {
			builder.setOngoing(true);
		}
		Notification notification = builder.build();
        mNotiManager.notify(R.string.app_name, notification);
	}
}
