/*
 * Base service that fetches the AlarmManager and asks its subclass for a PendingIntent when
 * created, leaving both in protected fields for subclasses to schedule with.
 */
package com.dalberix.huangjiayihao.library.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;

public abstract class ClockService extends Service {

	protected PendingIntent mUploadIntent;
	protected AlarmManager mAlarmManager;

	public abstract PendingIntent onCreatePendingIntent();

	@Override
	public void onCreate() {
		super.onCreate();
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Runs after mAlarmManager is set, so an override may already use it.
		mUploadIntent = onCreatePendingIntent();
	}
}
