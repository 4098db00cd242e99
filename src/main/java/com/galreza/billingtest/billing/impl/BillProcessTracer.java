/*
 * Keeps one bill notification ID in the app's default shared preferences, so a billing cycle lasts
 * across calls and restarts. startBillCycle stores the ID, isInBillCycle and getBillNotificationID
 * read it back, and endBillCycle deletes it.
 */
package com.galreza.billingtest.billing.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BillProcessTracer
{
	
	private final static String KEY = "BILL_NOTIFY_ID";
	
	public static void startBillCycle(Context ctx, String notificationID)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY, notificationID);
		// commit writes synchronously, so a following isInBillCycle already sees the new ID.
		editor.commit();		
	}
	
	public static boolean isInBillCycle(Context ctx)
	{
		// A missing key reads back as "", so storing an empty ID also counts as not being in a
		// cycle.
		return getBillNotificationID(ctx).length() != 0;
	}	
	
	public static String getBillNotificationID(Context ctx)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(KEY, "");		
	}

	public static void endBillCycle(Context ctx)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(KEY);
		editor.commit();
	}
}
