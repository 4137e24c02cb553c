package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calnerio.au_weather.R;

/**
 * Static helpers over the Settings table. Each call opens and closes the station database itself,
 * so callers never hold it open.
 */
public class StationSettings {
	private StationSettings() {}

	public static void createTable(Context context) {

		// If the database cannot be opened, nothing is created and no error reaches the caller.
		if (!Database.openStationDatabase(context)) return;
		try {
			// IF NOT EXISTS lets this run repeatedly without touching an existing table. Only _id
			// has a declared type; the other columns take SQLite's untyped affinity.
			String createString = "CREATE  TABLE IF NOT EXISTS Settings (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , loc_id , Setting , Value, Value1, Value2, Value3, Value4, Value5)";
			Database.database.execSQL(createString);

		}
		catch(Exception ge)
		{
		}
		Database.closeStationDatabase();
	}

	/**
	 * Get favourite loc_id's
	 * @return list of loc_id's
	 */
	static int[] getFavouriteLocationIds(Context context) {
		// The setting name comes from a string resource and is matched against "yes" in value
		// column 0.
		String favString = context.getString(R.string.Favourite);
		return queryLocationIds(context, favString, "yes", true);
	}

	/**
	 * Get setting value from the value column selected by valueIdx.
	 * @param valueIdx selects the value column (0-4, 25)
	 * @param defaultValue returned if the setting is not found
	 * @return setting value, "" if the stored value is null
	 */
	public static String getSettingValue(int locId, String settingName, int valueIdx, String defaultValue) {
		// The default is returned when the database will not open, no row matches, or the query
		// throws.
		String value = defaultValue;

		if (Database.openStationDatabase(Common.appContext)) {
			try {
				String valueColumn = getValueColumn(valueIdx);
				// Only the first matching row is read if several share this loc_id and setting
				// name.
				String selection = "loc_id=" + locId + " AND Setting=?";
				String columns[] = new String[] {valueColumn};
				Cursor recordCursor = Database.database.query("Settings", columns, selection, new String[] {settingName}, null, null, null);
				if (recordCursor != null) {
					if (recordCursor.moveToFirst()) {
						value = recordCursor.getString(recordCursor.getColumnIndex(valueColumn));
						// A stored null comes back as "", so callers can tell an empty setting
						// from the default.
						if (value == null) value = "";
					}
					recordCursor.close();
				}
			} catch (Exception ignored) {
			}
			
			Database.closeStationDatabase();
		}
		return value;
	}

	/**
	 * Get setting value from value column 0.
	 * @param defaultValue returned if the setting is not found
	 * @return setting value
	 */
	public static String getSetting(int locId, String settingName, String defaultValue) {
		return getSettingValue(locId, settingName, 0, defaultValue);
	}

	/**
	 * Query Settings table for settings matching value at index valueIdx.
	 * @param valueIdx selects value to query against (0-4, 25)
	 * @param value to match for selected setting
	 * @return list of loc_id's (if includeStationData, sorted by station name)
	 */
	public static int[] queryLocationIdsByValue(Context context, String settingName, int valueIdx, String value, boolean includeStationData) {
		// The first pass collects matching loc_ids. When includeStationData is set, a second pass
		// replaces them with ids from the stations table, ordered by STATION_NAME.
		String locationIdList = "";
		int[] locationIds = {};
		int idCount = 0;
		int locId = 0;
		
		if (Database.openStationDatabase(context)) {
			try {
				String valueColumn = getValueColumn(valueIdx);
				String selection = "Setting=? AND " + valueColumn + "=?";
				String columns[] = new String[] {"loc_id", valueColumn};
				Cursor stationCursor = Database.database.query("Settings", columns, selection, new String[] {settingName, value}, null, null, null);

				if (stationCursor != null) {
					int qt = stationCursor.getCount();
					if (qt > 0) {
						locationIds = new int[qt];
						if (stationCursor.moveToFirst()) {
							do {
								locId = stationCursor.getInt(stationCursor.getColumnIndex("loc_id"));
								locationIds[idCount] = locId;
								// loc_id 0 stays 0 in the result but is swapped for the nearest
								// forecast loc_id in the station lookup. Rows 0 and 123 with
								// nearest 456 give {0,123} and "'456','123',".
								if (locId==0) locId = Common.getNearestForecastLocId(context);
								locationIdList = locationIdList + "'" + locId + "',";
								idCount++;
							} while (stationCursor.moveToNext());
						}
					}
					stationCursor.close();
				}
			} catch (Exception ignored) {
			}
			Database.closeStationDatabase();
		}
		if (includeStationData) {
			if (idCount > 0) {
				if (Database.openStationDatabase(context)) {
					try {
						// This drops the trailing comma, so "'456','123'," becomes "'456','123'".
						locationIdList = locationIdList.substring(0, locationIdList.length() - 1);

						String query = "select * from stations where loc_id in (" + locationIdList + ") order by STATION_NAME";
						Cursor stationCursor = Database.database.rawQuery(query, null);
						
						if (stationCursor != null)
						{
							int qt = stationCursor.getCount();
							if (qt > 0) {
								// The array is sized to the stations row count, but ids <= 0 are
								// skipped, so unfilled trailing slots stay 0. If stations returns
								// no rows, the first-pass array is kept.
								idCount = 0;
								locationIds = new int[qt];
								if (stationCursor.moveToFirst()) {
									do {
										locId = stationCursor.getInt(stationCursor.getColumnIndex("loc_id"));
										if (locId>0) {
											locationIds[idCount] = locId;
											locationIdList = locationIdList + "'" + locId + "',";
											idCount++;
										}
									} while (stationCursor.moveToNext());
								}
							}
							stationCursor.close();
						}
					} catch (Exception ignored) {
					}
					Database.closeStationDatabase();
				}
			}
		}
		return locationIds;
	}

	/**
	 * Query Settings table for settings matching value 0.
	 * @param value to match for selected setting
	 * @return list of loc_id's (if includeStationData, sorted by station name)
	 */
	static int[] queryLocationIds(Context context, String settingName, String value, boolean includeStationData) {
		return queryLocationIdsByValue(context, settingName, 0, value, includeStationData);
	}

	/**
	 * Is current location in the favourites list
	 * @return true if unset, or loc_id 0 or current loc_id in favourites list
	 */
	public static boolean isFavouriteLocation(Context context) {
		// An unset observation location counts as a favourite.
		if (Common.isObservationLocationUnset(context)) return true;
		boolean isFavourite = false;
		int locId = Common.getNearestForecastLocId(context);
		int[] favouriteLocations = queryLocationIds(context, "favourite", "yes", true);
		// An empty favourites list gives false.
		if (favouriteLocations.length > 0) {
			isFavourite = false;
			// Consider loc_id=0 to be "favourite" as well
			for (int loc : favouriteLocations) {
				if (loc == 0 || locId == loc) {
					isFavourite = true;
					break;
				}
			}
		}
		return isFavourite;
	}

	/**
	 * Update global setting to value
	 * @return boolean success
	 */
	public static boolean setGlobalSetting(Context context, String settingName, String newValue) {
		// Updates every row with this setting name, whatever its loc_id. No row is inserted when
		// none exists, and success only means no exception was thrown, even if zero rows changed.
		boolean success = false;
		
		if (Database.openStationDatabase(context)) {
			try {
				String valueColumn = getValueColumn(0);
				ContentValues values = new ContentValues();
				values.put("Setting", settingName);
				values.put(valueColumn, newValue);
				String selection = "Setting=?";
				Database.database.update("Settings", values, selection, new String[] {settingName});
				success = true;
			} catch (Exception ignored) {
			}
			Database.closeStationDatabase();
		}
		return success;
	}
	
	/**
	 * Set or update loc_id setting to value.
	 * @param valueIdx selects the value column (0-4, 25)
	 * @return boolean success
	 */
	public static boolean setLocationSetting(Context context, int locId, String settingName, int valueIdx, String newValue) {
		boolean success = false;

		try {
			String valueColumn = getValueColumn(valueIdx);
			ContentValues values = new ContentValues();
			values.put("loc_id", locId);
			values.put("Setting", settingName);
			values.put(valueColumn, newValue);
			String selection = "loc_id=" + locId + " AND Setting=" + "'" + settingName + "'";
			// The existence check runs before this method opens the database.
			boolean settingExists = Database.recordExists("Settings", selection, context);
			if (!Database.openStationDatabase(context)) return false; // Well we tried
			if (!settingExists) {
				Database.database.insert("Settings", null, values);
			} else {
				// The update also rewrites loc_id and Setting with their unchanged values.
				Database.database.update("Settings", values, "loc_id=" + locId + " AND Setting=?", new String[] {settingName});
			}
			success = true;

		} catch (Exception ignored) {
		}
		
		Database.closeStationDatabase();
		return success;
	}

	/**
	 * Set or update loc_id setting in value column 0.
	 * @return boolean success
	 */
	public static boolean setLocationSettingDefault(Context context, int locId, String settingName, String newValue) {
		return setLocationSetting(context, locId, settingName, 0, newValue);
	}

	// Get name of value column for setting index (0-4, 25)
	private static String getValueColumn(int idx) {
		// Any index other than 1-4 or 25 maps to "Value". For example, 5 selects Value, not
		// Value5.
		String valueColumn = "Value";
		switch(idx) {
			case 1: valueColumn = "Value1"; break;
			case 2: valueColumn = "Value2"; break;
			case 3: valueColumn = "Value3"; break;
			case 4: valueColumn = "Value4"; break;
			case 25: valueColumn = "Value5"; break;
		}
		return valueColumn;
	}

}
