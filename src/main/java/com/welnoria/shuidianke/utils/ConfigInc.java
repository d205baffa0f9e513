/*
 * Gathers the API address, the local FinalDb database and the app's folder path, so every caller
 * uses the same database name and folder.
 */
package com.welnoria.shuidianke.utils;

import android.content.Context;

import com.welnoria.shuidianke.R;

import net.tsz.afinal.FinalDb;

/**
 * The app's settings: the API's base address (string resource service_address), the local
 * database and the app's folder on external storage.
 */
public class ConfigInc {
	private static final String DB_NAME = "shuidianke.db";

	/** The API's base address, ending in "/". */
	public static String getServiceAdress(Context context) {
		return context.getString(R.string.service_address);
	}

	public static FinalDb getCreateDB(Context context) {
		// Every caller passes the same name, so all of them reach the one local database file.
		return FinalDb.create(context, DB_NAME);
	}

	/** The app's folder below the external storage root, starting and ending in "/". */
	public static String getFilePath() {
		return "/shuidianke/";
	}
}
