/*
 * Keeps one weather station's observations, forecast and UV details, keyed by locId, and turns
 * them into display data. The static methods parse JSON forecast and observation replies into that
 * location's row in the Stations table and stamp the time in per-location settings.
 * refreshForecastIfStale and refreshObsIfStale read those stamps and start a background task only
 * when the data is old or a refresh is forced. loadSummary must run first: it fills the instance
 * fields from the row and builds summaryItems, and buildForecastRows and buildDetailHtml then
 * format those same fields. Each database access opens the station database and closes it again.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;

import com.calnerio.au_weather.R;
import com.calnerio.au_weather_pro.func.Radar;
import com.calnerio.au_weather_pro.func.UvIndex;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.calnerio.au_weather_pro.threads.UpdateForecastTask;
import com.calnerio.au_weather_pro.threads.UpdateObsTask;
import com.calnerio.au_weather_pro.tool.SunRiseSet;

import timber.log.Timber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class Station {

	/**
	 * Location ids that refreshForecastIfStale checks first; an id found here makes it return true
	 * without starting another forecast task.
	 */
	private static ArrayList<Integer> loadingIds = new ArrayList<Integer>();

	static {
		new ArrayList<Integer>();
	}

	public String name;
    /**
     * Observed temperature text from the Temp column after Common.nullToDash; loadSummary stores
     * "-" when that text is "" or "null".
     */
    String temp;

    /**
     * The observation strings below are filled by loadSummary with units appended. For example, a
     * Speed of 12 becomes "12km/h " with a trailing space, so the knots value and the direction
     * can be joined on directly.
     */
    private String speed;
    private String speedKts;
    private String gust;
    private String gustKts;
    private String windDir;
    private String pressure;
    private String rain;
    private String humidity;
    private String dewPoint;
    private String apparentTemp;
    private String recordedHigh;
    private String recordedLow;
    private String sunrise;
    private String sunset;
    /**
     * Set to "~12.3km" style text when a user location is available, otherwise "".
     */
    private String distance;
	private String bearing;
	/**
	 * Timestamp column text, or "" when the column is null; buildDetailHtml calls equals on it, so
	 * it must be set by loadSummary first.
	 */
	private String bomUpdate;
	/**
	 * 12-hour time of the last observation check. It is left untouched when no check time can be
	 * found, and buildDetailHtml skips the line while it is null.
	 */
	private String lastCheck;
	public String state; // This is used to look up the timezone
	/**
	 * Read from the Lat and Lon columns; used for the station Location, sunrise and sunset, and
	 * distance and bearing.
	 */
	public double latitude;
	public double longitude;

	// Forecast stuff
    String minTemp0;
    /**
     * Today's forecast temperatures. saveForecast keeps the stored values when a later reply for
     * the same forecast date leaves them empty.
     */
    String maxTemp0;
	/**
	 * forecast_date column text; buildForecastRows parses it and counts forward from it to label
	 * each day.
	 */
	private String forecastDate;
	/**
	 * Per-day forecast minimums for day offsets 1 to 6. buildForecastRows rewrites these and the
	 * maximums in place into degree-suffixed strings.
	 */
	private String minTemp1;
    private String minTemp2;
    private String minTemp3;
    private String minTemp4;
    private String minTemp5;
    private String minTemp6;

    private String maxTemp1;
    private String maxTemp2;
    private String maxTemp3;
    private String maxTemp4;
    private String maxTemp5;
    private String maxTemp6;
    /**
     * Short forecast text per day offset. For days 1 to 6, a non-empty value is what makes
     * buildForecastRows emit a row.
     */
    String forecast0;
    private String forecast1;
    private String forecast2;
    private String forecast3;
    private String forecast4;
    private String forecast5;
    private String forecast6;

	// UV stuff
	public String uvIndex;
	/**
	 * Taken from UvIndex.getUvIndex: index 0 is the location, 1 the index value, 2 the note and 3
	 * the date.
	 */
	String uvLocation;
	String uvNote;
    String uvDate;

	/**
	 * Station position from StationData.getStationLocation; loadSummary uses it to decide whether
	 * the radar tile is shown.
	 */
	private Location radarLocation = null;

	/**
	 * Becomes true only when loadSummary finds the station row. Until then buildForecastRows
	 * returns an empty list.
	 */
	boolean loaded = false;

	/**
	 * Chooses the coloured drawables; false selects the "w"-suffixed variants.
	 */
	boolean colorIcons = false;

	/**
	 * Key for the loc_id column in Stations and for the per-location settings.
	 */
	public int locId = 0;

	/**
	 * Replaced on each loadSummary call. It holds the observation tiles first, then the menu
	 * entries, then the optional radar entry.
	 */
	ArrayList<SummaryItem> summaryItems = new ArrayList<SummaryItem>();

	/**
     * Constructor. Do not load details until required.
     */
    public Station(int locationId) {
    	// Only the id is stored; every detail field stays at its default until loadSummary runs.
    	this.locId = locationId;
    }

    /**
     * Appends one map per displayed day under the keys day, min, max, forecast, detail and icon.
     * Rows appear in the order they are added.
     */
    private void addForecastRow(ArrayList<HashMap<String, Object>> maplist, String day, String min, String max, String forecast, int forecastImage, String forecastText) {

		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("day", day);
		map.put("min", min);
		map.put("max", max);
		map.put("forecast", forecast);
		map.put("detail", forecastText);
		map.put("icon", forecastImage);
		maplist.add(map);
	}

	// Wraps non-empty text in bold tags
	private static String wrapBold(String s) {
		// Null or empty input is returned unchanged, so no empty bold tags are produced.
		if (s == null || s.equals("")) {
			return s;
		}
		else {
			return "<b>" + s + "</b>";
		}
	}

	public static boolean saveForecast(String forecastResult, int locId, Context context) {
		if (!Database.openStationDatabase(context)) return true;
		try {
			// Null or empty input returns false, and the finally block still closes the database.
			if (forecastResult == null || forecastResult.equals("")) {
                return false;
			}
			ContentValues cv = new ContentValues();
			JSONObject forecastObject = new JSONObject(forecastResult);
			JSONObject jso = forecastObject.getJSONObject("GetForecastResult");
			// The reply carries seconds, so the value is multiplied by 1000 for Calendar; for
			// example, 1,000 s becomes 1,000,000 ms. A 0 leaves the date as "".
			long forecastDateUnix = jso.getLong("ForecastDateUnix");
			String newForecastDate = "";
			if (forecastDateUnix != 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(forecastDateUnix * 1000);
				newForecastDate = Common.formatDateCompact(cal);
			}
			// Converted the same way as the forecast date; 0 also gives "".
			long issueDateTimeUnix = jso.getLong("IssueDateTimeUtcUnix");
			String newIssueDate = "";
			if (issueDateTimeUnix != 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(issueDateTimeUnix * 1000);
				newIssueDate = Common.formatDateCompact(cal);
			}
			cv.put("forecast_date", newForecastDate);
			cv.put("issue_date", newIssueDate);

			// Retrieve existing date to determine whether or not to update the min_0 and max_0 values
			String forecastDate = Common.nullToEmpty(StationData.getStationColumn(locId, "forecast_date", context));

			String minTemp0 = jso.getString("Min0");
			String maxTemp0 = jso.getString("Max0");

			// When the dates match (after trimming, ignoring case), min_0 and max_0 are written
			// only when non-empty, so a later issue that drops today's values keeps the earlier
			// ones. On a new date they are always overwritten, even with empty text.
			if (forecastDate.trim().equalsIgnoreCase(newForecastDate.trim())) {
				if (!(minTemp0 == null || minTemp0.equals(""))) cv.put("min_0", minTemp0);
				if (!(maxTemp0 == null || maxTemp0.equals(""))) cv.put("max_0", maxTemp0);
			}
			else {
				cv.put("min_0", minTemp0);
				cv.put("max_0", maxTemp0);
			}

			// Writes min and max for offsets 1 to 7 and forecast text for 0 to 7. A missing key
			// makes getString throw; the exception is caught and nothing is written.
			for (int i = 1; i < 8; i++) cv.put("min_" + i, jso.getString("Min" + i));
			for (int i = 1; i < 8; i++) cv.put("max_" + i, jso.getString("Max" + i));
			for (int i = 0; i < 8; i++) cv.put("forecast_" + i, jso.getString("Day" + i));
			// Updates only the row whose loc_id matches. When no such row exists, nothing changes,
			// and the method still returns true.
			Database.database.update("Stations", cv, "loc_id='" + locId + "'", null);

			// Track last forecast update
			StationSettings.setLocationSettingDefault(context, locId, "last_fc_update", "" + Calendar.getInstance().getTimeInMillis());
			return true;
		}
		catch (Exception ex) {
		}
		finally {
			Database.closeStationDatabase();
		}
		// Reached only after an exception, once the finally block has closed the database.
		return false;
	}

    /**
     * Copies the fields of GetObsResult into the matching Stations columns for locId and stamps
     * last_update. Any exception is swallowed and the database is closed afterwards either way.
     */
    @Deprecated
    protected static void saveObservations(String observationResult, int locId, Context context) {

		if (!Database.openStationDatabase(context)) return;
        try {

			ContentValues cv = new ContentValues();
            JSONObject observationObject = new JSONObject(observationResult);
            JSONObject jso = observationObject.getJSONObject("GetObsResult");

			cv.put("Temp", jso.getString("Temperature"));
			cv.put("AppTemp", jso.getString("FeelsLike"));
			cv.put("DewPoint", jso.getString("DewPoint"));
			cv.put("Humidity", jso.getString("Humidity"));
			cv.put("DeltaT", jso.getString("Delta"));
			cv.put("WindDir", jso.getString("WindDirection"));
			cv.put("Speed", jso.getString("WindSpeed"));
			cv.put("Gust", jso.getString("WindGust"));
			cv.put("SpeedKts", jso.getString("WindSpeedKts"));
			cv.put("GustKts", jso.getString("WindGustKts"));
			cv.put("Pressure", jso.getString("Pressure"));
			cv.put("Rain", jso.getString("Rain"));
			cv.put("Low", jso.getString("Low"));
			cv.put("High", jso.getString("High"));

            // MeasuredUnix is in seconds. A nonzero value is formatted as a 12-hour time into
            // Timestamp, and its millisecond value is saved as bom_update, which
            // minutesSinceBomUpdate reads.
            long unixTimestamp = jso.getLong("MeasuredUnix");

            if (unixTimestamp != 0) {
                Calendar timestampDate = Calendar.getInstance();
				timestampDate.setTimeZone(TimeZone.getTimeZone("GMT")); // Set to GMT because unixTimestamp is in UTC
				long unixTimestampMillis = unixTimestamp * 1000;
				timestampDate.setTimeInMillis(unixTimestampMillis);
				cv.put("Timestamp", Common.formatTime12h(timestampDate));
				StationSettings.setLocationSettingDefault(context, locId, "bom_update", "" + unixTimestampMillis);
            }

            // CheckedUnix is also in seconds, formatted with the device's default time zone into
            // the Updated column.
            long checkUnixTimestamp = jso.getLong("CheckedUnix");
            if (checkUnixTimestamp != 0) {
                Calendar checkTimestampDate = Calendar.getInstance();
                checkTimestampDate.setTimeInMillis(checkUnixTimestamp * 1000);
                cv.put("Updated", Common.formatDateCompact(checkTimestampDate));
            }

            // Update the DB
			Database.database.update("Stations", cv, "loc_id='" + locId + "'", null);

            // Track last update
			StationSettings.setLocationSettingDefault(context, locId, "last_update", "" + Calendar.getInstance().getTimeInMillis());
        }
        catch (Exception ex) {
		}
		// Runs after the catch as well, because the catch swallows the exception.
		Database.closeStationDatabase();
    }

	/**
	 * Returns true when a forecast task was started or the id is listed in loadingIds, and false
	 * when the data is still fresh. force skips the age check. An empty last_fc_update leaves the
	 * time unknown, which counts as stale. A value that cannot be parsed or parses to 0 falls back
	 * to StationData.getLastUpdate.
	 */
	static boolean refreshForecastIfStale(Context context, int locId, boolean force, StationViewModel viewModel) {
		if (loadingIds.contains(locId)) return true;
		if (!force) {
			String savedLastUpdate = StationSettings.getSetting(locId, "last_fc_update", "");
			boolean stale = true;
			Calendar lastUpdate = null;
			if (!savedLastUpdate.equals("")) {
				long lastUpdateLong = 0;
				try {
					lastUpdateLong = Long.parseLong(savedLastUpdate);
				}
				catch(Exception ex) {}
				if (lastUpdateLong != 0) {
					lastUpdate = Calendar.getInstance();
					lastUpdate.setTimeInMillis(lastUpdateLong);
				}
				else {
					lastUpdate = StationData.getLastUpdate(context);
				}
			}
			if (lastUpdate != null) {
				Calendar cal = Calendar.getInstance();
				// Data is fresh when it is younger than 59 minutes. For example, a save 30 minutes
				// ago is later than now minus 59 minutes, so the method returns false.
				cal.add(Calendar.MINUTE, -59);
				if (lastUpdate.getTimeInMillis() > cal.getTimeInMillis()) {
					stale = false;
				}
			}
			if (!stale) return false;
		}
		// execute starts the task asynchronously, so saving happens after this method has
		// returned.
		new UpdateForecastTask(context, locId, viewModel).execute(new Void[0]);
		return true;
	}

	/**
	 * Same decision as refreshForecastIfStale but for observations, using last_update and no
	 * loadingIds check. The window is the update_interval preference minus one minute.
	 */
	static boolean refreshObsIfStale(Context context, int locId, boolean force, StationViewModel viewModel) {
		if (!force) {
			String savedLastUpdate = StationSettings.getSetting(locId, "last_update", "");
			boolean stale = true;
			Calendar lastUpdate = null;
			if (!savedLastUpdate.equals("")) {
				long lastUpdateLong = 0;
				try {
					lastUpdateLong = Long.parseLong(savedLastUpdate);
				}
				catch(Exception ex) {}
				if (lastUpdateLong != 0) {
					lastUpdate = Calendar.getInstance();
					lastUpdate.setTimeInMillis(lastUpdateLong);
				}
				else {
					lastUpdate = StationData.getLastUpdate(context);
				}
			}
			if (lastUpdate != null) {
				Calendar cal = Calendar.getInstance();
				SharedPreferences prefs = context.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
				// With the default interval of 30, the window is 29 minutes: a check 25 minutes
				// ago is fresh, while one 29.5 minutes ago starts an UpdateObsTask.
				cal.add(Calendar.MINUTE, -(prefs.getInt("update_interval", 30) - 1));
				if (lastUpdate.getTimeInMillis() > cal.getTimeInMillis()) {
					stale = false;
				}
			}
			if (!stale) return false;
		}
		new UpdateObsTask(locId, viewModel, context).execute(new Void[0]);
		return true;
	}

	/**
	 * Attempts to load station and forecast details from database. Required
	 * when items are viewed in summary view.
	 */
	public boolean loadSummary(Context context, boolean colorIcons) {

		Context c = context;

		int id = this.locId;
        this.colorIcons = colorIcons;
		// A new list on every call stops repeated loads from duplicating tiles.
		this.summaryItems = new ArrayList<SummaryItem>();

		// Get uv index data
		String[] uvInfo = UvIndex.getUvIndex(id, context);

		// Stays false unless the station row is found.
		boolean returnValue = false;

		// Load station details from database
		if (Database.openStationDatabase(context)) {
			// Only the first matching row is read.
			String sql = "SELECT * FROM Stations WHERE loc_id='" + id + "'";
			Cursor cur = Database.database.rawQuery(sql, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					this.locId = id;

					this.name = Common.nullToDash(cur.getString(cur.getColumnIndex("STATION_NAME")));

					temp = Common.nullToDash(cur.getString(cur.getColumnIndex("Temp")));
					// The literal text "null" is treated like an empty value.
					if (temp.equals("") || temp.equals("null")) {
						temp = "-";
					}
					else {
						try {
							// Only checks that the value parses; the rounded result is not used
							Math.round(Double.parseDouble(temp));
						} catch (Exception ex) {}
					}

					// Falls back to the application context for the string resources used below.
					if (c == null) c = Common.appContext;

					pressure = cur.getString(cur.getColumnIndex("Pressure"));
					// A null column would be concatenated as text, because the unit is appended
					// without a check.
					pressure = pressure + "hPa";

					int pressureResource;
					if (colorIcons) {
						pressureResource = R.drawable.barometer;
					}
					else {
						pressureResource = R.drawable.barometerw;
					}

					this.summaryItems.add(new SummaryItem(pressure, pressureResource, this.locId, c.getString(R.string.pressure)));


					// Keeps the raw date when it cannot be split into three dash-separated parts.
					String uvD = uvInfo[3];

                    // Convert date to dd/mm
                    try {
                        // For a date of the form a-b-c, the parts are reordered to "c/b". With
                        // fewer parts, the index error is caught and the raw text stays.
                        String[] parts = uvInfo[3].split("-");
                        uvD = parts[2] + "/" + parts[1];
                    }
                    catch (Exception ex) {}

                    uvDate = uvD;

                    uvIndex = "";
					uvLocation = "";
					uvNote = "";

					// Each index has its own guard, so a short array leaves only the missing
					// values as "".
					try { uvIndex = uvInfo[1]; } catch (Exception ex) {}
					try { uvLocation = uvInfo[0]; } catch (Exception ex) {}
					try { uvNote = uvInfo[2]; } catch (Exception ex) {}

					speed = cur.getString(cur.getColumnIndex("Speed"));
					speedKts = cur.getString(cur.getColumnIndex("SpeedKts"));

					this.windDir = cur.getString(cur.getColumnIndex("WindDir"));
					// Gives, for example, "12km/h " and "6kts ", which join into the tile text
					// "12km/h 6kts NE".
					speed = speed + "km/h ";
					speedKts = speedKts + "kts ";

					windDir = Common.nullToDash(windDir);

					// Lowercased and trimmed before matching, so " NNE " matches "nne" and gets
					// the north-east icon.
					String windDirLower = windDir.toLowerCase().trim();
					Timber.d("getWindirectionIcon for " + windDirLower);

					// Pick the wind icon for the direction; unknown directions get the white north icon
					int windResource;
					if (windDirLower.equals("e")) {
						windResource = colorIcons ? R.drawable.winde : R.drawable.windewh;
					}
					else if (windDirLower.equals("n")) {
						windResource = colorIcons ? R.drawable.windn : R.drawable.windnwh;
					}
					else if (windDirLower.equals("w")) {
						windResource = colorIcons ? R.drawable.windw : R.drawable.windwwh;
					}
					else if (windDirLower.equals("s")) {
						windResource = colorIcons ? R.drawable.winds : R.drawable.windswh;
					}
					else if (windDirLower.equals("ne") || windDirLower.equals("nne") || windDirLower.equals("ene")) {
						windResource = colorIcons ? R.drawable.windne : R.drawable.windnewh;
					}
					else if (windDirLower.equals("se") || windDirLower.equals("sse") || windDirLower.equals("ese")) {
						windResource = colorIcons ? R.drawable.windse : R.drawable.windsewh;
					}
					else if (windDirLower.equals("nw") || windDirLower.equals("nnw") || windDirLower.equals("wnw")) {
						windResource = colorIcons ? R.drawable.windnw : R.drawable.windnwwh;
					}
					else if (windDirLower.equals("sw") || windDirLower.equals("ssw") || windDirLower.equals("wsw")) {
						windResource = colorIcons ? R.drawable.windsw : R.drawable.windswwh;
					}
					else {
						windResource = R.drawable.windnwh;
					}

					// The tile text is speed, knots and direction run together; the last argument
					// is the longer description.
					this.summaryItems.add(new SummaryItem(speed + speedKts + windDir, windResource, this.locId,"Wind " + speed + speedKts + windDir));


					gust = cur.getString(cur.getColumnIndex("Gust"));
					gustKts = cur.getString(cur.getColumnIndex("GustKts"));

					gust = gust + "km/h ";
					// Unlike speedKts, no trailing space is added, since nothing follows the knots
					// on this tile.
					gustKts = gustKts + "kts";

					int gustResource;
					if (colorIcons) {
						gustResource = R.drawable.gust;
					}
					else {
						gustResource = R.drawable.gustw;
					}

					this.summaryItems.add(new SummaryItem(gust + gustKts, gustResource, this.locId, c.getString(R.string.windGust)));


					humidity = cur.getString(cur.getColumnIndex("Humidity"));
					humidity = humidity + "%";

					int humidityResource;
					if (colorIcons) {
						humidityResource = R.drawable.humidity;
					}
					else {
						humidityResource = R.drawable.humidityw;
					}
					this.summaryItems.add(new SummaryItem(humidity, humidityResource, this.locId, "Humidity"));


					rain = cur.getString(cur.getColumnIndex("Rain"));
					rain = rain + "mm";

					int rainTodayResource;
					if (colorIcons) {
						rainTodayResource = R.drawable.raintoday;
					}
					else {
						rainTodayResource = R.drawable.raintodayw;
					}

					this.summaryItems.add(new SummaryItem(rain, rainTodayResource, this.locId, "Rain Since 9am"));


					apparentTemp = cur.getString(cur.getColumnIndex("AppTemp"));
					apparentTemp = apparentTemp + "\u00B0C";

					int apparentTempResource;
					if (colorIcons) {
						apparentTempResource = R.drawable.feelslike;
					}
					else {
						apparentTempResource = R.drawable.feelslikew;
					}

					this.summaryItems.add(new SummaryItem(apparentTemp, apparentTempResource, this.locId, "Apparent temperature/feels like"));


					dewPoint = cur.getString(cur.getColumnIndex("DewPoint"));
					dewPoint = dewPoint + "\u00B0C";

					int dewPointResource;
					if (colorIcons) {
						dewPointResource = R.drawable.dewpoint;
					}
					else {
						dewPointResource = R.drawable.dewpointw;
					}

					this.summaryItems.add(new SummaryItem(dewPoint, dewPointResource, this.locId, "Dew Point Temperature"));


					recordedLow = cur.getString(cur.getColumnIndex("Low"));
					// A null or "-" low gives "" and no tile; buildDetailHtml also skips an empty
					// low.
					if (recordedLow == null || recordedLow.equals("-")) {
						recordedLow = "";
					}
					else {
						recordedLow = recordedLow + "\u00B0C";

						int recordedLowResource;
						if (colorIcons) {
							recordedLowResource = R.drawable.templow;
						}
						else {
							recordedLowResource = R.drawable.temploww;
						}

						this.summaryItems.add(new SummaryItem(recordedLow, recordedLowResource, this.locId, "Recorded Low"));
					}

					recordedHigh = cur.getString(cur.getColumnIndex("High"));
					// Handled the same way as the low: no tile, and no detail line.
					if (recordedHigh == null || recordedHigh.equals("-")) {
						recordedHigh = "";
					}
					else {
						recordedHigh = recordedHigh + "\u00B0C";

						int recordedHighResource;
						if (colorIcons) {
							recordedHighResource = R.drawable.temphigh;
						}
						else {
							recordedHighResource = R.drawable.temphighw;
						}

						this.summaryItems.add(new SummaryItem(recordedHigh, recordedHighResource, this.locId, "Recorded High"));
					}


					bomUpdate = cur.getString(cur.getColumnIndex("Timestamp"));
					// Null becomes "" so buildDetailHtml can call equals on it.
					if(bomUpdate == null) bomUpdate = "";

					int bomUpdateResource;
					if (colorIcons) {
						bomUpdateResource = R.drawable.updated;
					}
					else {
						bomUpdateResource = R.drawable.updatedw;
					}

					this.summaryItems.add(new SummaryItem(bomUpdate, bomUpdateResource, this.locId, "BOM update"));


					Calendar obsChecked = null;
					// Prefers last_update in milliseconds; an empty, unparsable or 0 value falls
					// back to StationData.getLastUpdate.
					String savedLastUpdate = StationSettings.getSetting(locId, "last_update", "");
					if (!savedLastUpdate.equals("")) {
						long obsCheckedMillis = 0;
						try {
							obsCheckedMillis = Long.parseLong(savedLastUpdate);
						}
						catch(Exception ex) {}
						if (obsCheckedMillis != 0) {
							obsChecked = Calendar.getInstance();
							obsChecked.setTimeInMillis(obsCheckedMillis);
						}
						else {
							obsChecked = StationData.getLastUpdate(c);
						}
					}
					else {
						obsChecked = StationData.getLastUpdate(c);
					}
					// When no time is known, no tile is added and lastCheck keeps whatever value
					// it already had.
					if (obsChecked != null) {
						lastCheck = Common.formatTime12h(obsChecked);

						int lastCheckResource;
						if (colorIcons) {
							lastCheckResource = R.drawable.lastcheck;
						}
						else {
							lastCheckResource = R.drawable.lastcheckw;
						}

						this.summaryItems.add(new SummaryItem(lastCheck, lastCheckResource, this.locId, "Last check"));
					}


					latitude = cur.getDouble(cur.getColumnIndex("Lat"));
					longitude = cur.getDouble(cur.getColumnIndex("Lon"));
					state = cur.getString(cur.getColumnIndex("State"));
					// The state column selects the time zone, so sunrise and sunset are worked out
					// for the station's local date.
					TimeZone tz =  Common.getTimeZoneForState(state);
					Calendar currentDate = Calendar.getInstance(tz);
					SunRiseSet srs = new SunRiseSet(currentDate, latitude, longitude);
					sunrise = srs.sunriseString();
					sunset = srs.sunsetString();

					int sunriseResource;
					if (colorIcons) {
						sunriseResource = R.drawable.sunrise;
					}
					else {
						sunriseResource = R.drawable.sunrisew;
					}

					this.summaryItems.add(new SummaryItem(sunrise, sunriseResource, this.locId, "Sunrise"));


					int sunsetResource;
					if (colorIcons) {
						sunsetResource = R.drawable.sunset;
					}
					else {
						sunsetResource = R.drawable.sunsetw;
					}

					this.summaryItems.add(new SummaryItem(sunset, sunsetResource, this.locId, "Sunset"));


					// Distance/bearing from user location to station location
					Location location = LocationHelper.fetchLocation(c, true, false);
					// Without a user location, distance and bearing become "" and neither tile is
					// added.
					if (location != null) {
						Location stationLocation = this.getLocation();
						// distanceTo returns metres, so 12,340 m becomes 12.34 km, shown as
						// "~12.3km". bearingTo gives degrees east of true north, in the range -180
						// to 180.
						float distanceFloat = location.distanceTo(stationLocation) / 1000;
						float bearingFloat = location.bearingTo(stationLocation);
						DecimalFormat df = new DecimalFormat(".0");
						distance = "~" + df.format(distanceFloat) + "km";
						bearing = "~" + df.format(bearingFloat) + "\u00B0";


						int distanceResource;
						if (colorIcons) {
							distanceResource = R.drawable.distance;
						}
						else {
							distanceResource = R.drawable.distancew;
						}

						this.summaryItems.add(new SummaryItem(distance, distanceResource, this.locId, "Station distance, approximate"));


						int bearingResource;
						if (colorIcons) {
							bearingResource = R.drawable.compass;
						}
						else {
							bearingResource = R.drawable.compassw;
						}

						this.summaryItems.add(new SummaryItem(bearing, bearingResource, this.locId, "Station bearing, approximate"));

					}
					else {
						distance = "";
						bearing = "";
					}


					// Forecast fields for offsets 0 to 6 are kept for buildForecastRows; it needs
					// loadSummary to have run, which the loaded flag records.
					minTemp0 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_0")));
					maxTemp0 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_0")));
					minTemp1 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_1")));
					maxTemp1 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_1")));
					minTemp2 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_2")));
					maxTemp2 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_2")));
					minTemp3 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_3")));
					maxTemp3 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_3")));
					minTemp4 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_4")));
					maxTemp4 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_4")));
					minTemp5 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_5")));
					maxTemp5 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_5")));
					minTemp6 = Common.nullToDash(cur.getString(cur.getColumnIndex("min_6")));
					maxTemp6 = Common.nullToDash(cur.getString(cur.getColumnIndex("max_6")));

					Common.nullToDash(cur.getString(cur.getColumnIndex("min_7")));
					Common.nullToDash(cur.getString(cur.getColumnIndex("max_7")));

					forecast0 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_0")));
					forecast1 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_1")));
					forecast2 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_2")));
					forecast3 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_3")));
					forecast4 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_4")));
					forecast5 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_5")));
					forecast6 = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_6")));

					Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_7")));

					forecastDate = Common.nullToDash(cur.getString(cur.getColumnIndex("forecast_date")));


					// Add menu items

					// Graph
					this.summaryItems.add(new SummaryItem("Graph", R.drawable.ic_action_picture, this.locId, "Temperature/Pressure Graph"));

					// History
					this.summaryItems.add(new SummaryItem("History", R.drawable.ic_action_view_as_list, this.locId, "Station history"));

					// Location
					this.summaryItems.add(new SummaryItem("Location", R.drawable.ic_action_map, this.locId, "Approximate map location"));

					// Share
					this.summaryItems.add(new SummaryItem("Share", R.drawable.ic_action_share, this.locId, "Share weather"));

					// Set only on this path, after the station row has been read.
					this.loaded = true;
					returnValue = true;
				}

				// The cursor is closed before the database is closed.
				cur.close();
			}

			Database.closeStationDatabase();


			// Add radar
			this.radarLocation = StationData.getStationLocation(this.locId, c);
			// Runs after the database is closed and whether or not the row was found, using the
			// location from StationData rather than the row's Lat and Lon.
			if (Radar.isWithinRadarRange(c, this.radarLocation, 500.0)) {

				int radarResource = 0;
				if (colorIcons) {
					radarResource = R.drawable.radars;
				}
				else {
					radarResource = R.drawable.radarsw;
				}

				this.summaryItems.add(new SummaryItem("Radar", radarResource, this.locId, "View Radar"));
			}

		}

		return returnValue;
	}

	/**
	 * Builds up to six rows for the days after forecastDate from the forecast fields, adding fc's
	 * detail text when fc was updated within 8 hours. It needs the fields loaded by loadSummary,
	 * and it replaces the min and max fields with their formatted text.
	 */
	ArrayList<HashMap<String, Object>> buildForecastRows(Context c, int locId, Forecast fc) {
		ArrayList<HashMap<String, Object>> maplist = new ArrayList<HashMap<String, Object>>();

		// Before loadSummary succeeds, the forecast fields may be null, so an empty list is
		// returned.
		if (!loaded) return maplist;


		// Next 6 day forecast
		String dayCellContent1 = "";
		String dayCellContent2 = "";
		String dayCellContent3 = "";
		String dayCellContent4 = "";
		String dayCellContent5 = "";
		String dayCellContent6 = "";

		String day1 = "";
		String day2 = "";
		String day3 = "";
		String day4 = "";
		String day5 = "";
		String day6 = "";

		// Detail texts stay "" when fc is null or older than 8 hours, so rows show no detail.
		if (fc != null && fc.isUpdatedWithin8Hours()) {

			day1 = fc.day1;
			if (day1 == null) day1 = "";

			day2 = fc.day2;
			if (day2 == null) day2 = "";

			day3 = fc.day3;
			if (day3 == null) day3 = "";

			day4 = fc.day4;
			if (day4 == null) day4 = "";

			day5 = fc.day5;
			if (day5 == null) day5 = "";

			day6 = fc.day6;
			if (day6 == null) day6 = "";
		}

		// Calendar for day labels
		Calendar cal = Common.parseDate((forecastDate + "").trim());


		// Forecast day 1 --------------------------------------------------------------------------

		cal.add(Calendar.DATE, 1);
		// The day label is blank only when min, max and forecast text are all empty.
		if (minTemp1.equals("") && maxTemp1.equals("")  && forecast1.equals("")) {
			dayCellContent1 = "";
		}
		else {
			dayCellContent1 = Common.getDayName(cal);
		}

		// Forecast low row
		if (!minTemp1.equals("")) {
			// The degree sign is stripped before padding to width 2 and then added back, so a
			// value that already has one does not end up with two.
			minTemp1 = Common.padLeftWithSpaces(minTemp1.replace("\u00B0", ""), 2) + "\u00B0";
		}

		// Forecast high row
		if (!maxTemp1.equals("")) {
			maxTemp1 = Common.padLeftWithSpaces(maxTemp1.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast day 2 --------------------------------------------------------------------------

		cal.add(Calendar.DATE, 1);
		if (minTemp2.equals("") && maxTemp2.equals("")  && forecast2.equals("")) {
			dayCellContent2 = "";
		}
		else {
			dayCellContent2 = Common.getDayName(cal);
		}

		// Forecast low row
		if (!minTemp2.equals("")) {
			minTemp2 = Common.padLeftWithSpaces(minTemp2.replace("\u00B0", ""), 2) + "\u00B0";

		}


		// Forecast high row
		if (!maxTemp2.equals("")) {
			maxTemp2 = Common.padLeftWithSpaces(maxTemp2.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast day 3 --------------------------------------------------------------------------
		cal.add(Calendar.DATE, 1);
		if (minTemp3.equals("") && maxTemp3.equals("")  && forecast3.equals("")) {
			dayCellContent3 = "";
		}
		else {
			dayCellContent3 = Common.getDayName(cal);
		}

		// Forecast low row
		if (!minTemp3.equals("")) {
			minTemp3 = Common.padLeftWithSpaces(minTemp3.replace("\u00B0", ""), 2) + "\u00B0";

		}


		// Forecast high row
		if (!maxTemp3.equals("")) {
			maxTemp3 = Common.padLeftWithSpaces(maxTemp3.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast day 4 --------------------------------------------------------------------------
		cal.add(Calendar.DATE, 1);
		if (minTemp4.equals("") && maxTemp4.equals("")  && forecast4.equals("")) {
			dayCellContent4 = "";
		}
		else {
			dayCellContent4 = Common.getDayName(cal);
		}

		// Forecast low row
		if (!minTemp4.equals("")) {
			minTemp4 = Common.padLeftWithSpaces(minTemp4.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast high row
		if (!maxTemp4.equals("")) {
			maxTemp4 = Common.padLeftWithSpaces(maxTemp4.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast day 5 --------------------------------------------------------------------------

		cal.add(Calendar.DATE, 1);
		if (minTemp5.equals("") && maxTemp5.equals("")  && forecast5.equals("")) {
			dayCellContent5 = "";
		}
		else {
			dayCellContent5 = Common.getDayName(cal);
		}

		// Forecast low row
		if (!minTemp5.equals("")) {
			minTemp5 = Common.padLeftWithSpaces(minTemp5.replace("\u00B0", ""), 2) + "\u00B0";
		}

		// Forecast high row
		if (!maxTemp5.equals("")) {
			maxTemp5 = Common.padLeftWithSpaces(maxTemp5.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast day 6 --------------------------------------------------------------------------
		cal.add(Calendar.DATE, 1);
		// Unlike days 1 to 5, day 6 also keeps its label when only the detail text is present, to
		// match the fallback row below.
		if (minTemp6.equals("") && maxTemp6.equals("")  && forecast6.equals("") && day6.equals("")) {
			dayCellContent6 = "";
		}
		else {
			dayCellContent6 = Common.getDayName(cal);
		}

		// Forecast low row
		if (!minTemp6.equals("")) {
			minTemp6 = Common.padLeftWithSpaces(minTemp6.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Forecast high row
		if (!maxTemp6.equals("")) {
			maxTemp6 = Common.padLeftWithSpaces(maxTemp6.replace("\u00B0", ""), 2) + "\u00B0";
		}


		// Add a row per forecast day
		if (!forecast1.equals("")) addForecastRow(maplist, dayCellContent1, minTemp1, maxTemp1, forecast1, Common.getForecastImageResource(forecast1, false), day1);
		if (!forecast2.equals("")) {
			addForecastRow(maplist, dayCellContent2, minTemp2, maxTemp2, forecast2, Common.getForecastImageResource(forecast2, false), day2);
		}
		if (!forecast3.equals("")) {
			addForecastRow(maplist, dayCellContent3, minTemp3, maxTemp3, forecast3, Common.getForecastImageResource(forecast3, false), day3);
		}
		if (!forecast4.equals("")) {
			addForecastRow(maplist, dayCellContent4, minTemp4, maxTemp4, forecast4, Common.getForecastImageResource(forecast4, false), day4);
		}
		if (!forecast5.equals("")) {
			addForecastRow(maplist, dayCellContent5, minTemp5, maxTemp5, forecast5, Common.getForecastImageResource(forecast5, false), day5);
		}

		cal.add(Calendar.DATE, 1);
		if (!forecast6.equals("")) {
			addForecastRow(maplist, dayCellContent6, minTemp6, maxTemp6, forecast6, Common.getForecastImageResource(forecast6, false), day6);
		}
		else {
			// With no day-6 forecast text but a detail text, the icon comes from the text before
			// the first period, e.g. "Sunny. Light winds." uses "Sunny". The label is day 6's.
			if (!day6.equals("")) {
				String day6short = day6;
				if (day6short.contains(".")) {
					day6short = day6short.substring(0, day6short.indexOf("."));

				}
				// The fallback row has empty min, max and forecast columns; only the icon, the
				// label and the detail text are filled.
				addForecastRow(maplist, dayCellContent6, "", "", "", Common.getForecastImageResource(day6short, false), day6);
			}
		}


		return maplist;
	}

	/**
     * Returns the station's location
     */
    public Location getLocation() {
    	// Only latitude and longitude are set, enough for distanceTo and bearingTo.
    	Location location = new Location("me");
    	location.setLatitude(this.latitude);
		location.setLongitude(this.longitude);
		return location;
    }

	/**
	 * Returns -1 when bom_update was never saved or cannot be parsed. Otherwise it adds the
	 * station zone's raw offset (without daylight saving) to the current time, subtracts the saved
	 * milliseconds and divides down to minutes.
	 */
	long minutesSinceBomUpdate() {

		long minutes = -1;
		try {
			String savedLastBomUpdate = StationSettings.getSetting(this.locId, "bom_update", "0");

			// "0" is the default returned when the setting is absent.
			if (savedLastBomUpdate.equals("0")) {
				// No update has been performed
				return -1;
			}
			long lastBomUpdateLong = Long.parseLong(savedLastBomUpdate);

			Calendar lastBomUpdate = Calendar.getInstance();
			// Setting GMT changes only the calendar's fields; getTimeInMillis is the same instant
			// in any zone.
			lastBomUpdate.setTimeZone(TimeZone.getTimeZone("GMT"));
			lastBomUpdate.setTimeInMillis(lastBomUpdateLong);

			Calendar currentDate = Calendar.getInstance();
			currentDate.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Shift by the station's time zone offset
			long currentDateTimeInMillis = currentDate.getTimeInMillis() + this.getTimeZone().getRawOffset();
			long lastBomUpdateTimeInMillis = lastBomUpdate.getTimeInMillis();

			long diff = currentDateTimeInMillis - lastBomUpdateTimeInMillis;
			// Integer division truncates, so a difference of 150,000 ms gives 2 minutes.
			minutes = diff / 1000 / 60;
		}
		catch (Exception ex) {}

		// Still -1 if any step above threw.
		return minutes;
	}

	/**
	 * Builds HTML with <b> and <br/> tags from the fields set by loadSummary. UV data is fetched
	 * again here, and the distance and bearing use LocationHelper.getLocation.
	 */
	String buildDetailHtml(Context context) {

		StringBuilder htmlStringBuilder = new StringBuilder();

		String pressure = Common.nullToDash(this.pressure);

		htmlStringBuilder.append(wrapBold("Pressure ")).append(pressure).append("<br/>");

		// For example, this gives "12km/h  / 6kts NE" from the stored "12km/h " and "6kts ".
		String windText = Common.nullToDash(speed) + " / " + Common.nullToDash(speedKts) + Common.nullToDash(windDir);
		htmlStringBuilder.append(wrapBold("Wind ")).append(windText).append("<br/>");
		htmlStringBuilder.append(wrapBold("Gust ")).append(gust).append(gustKts).append("<br/>");
		htmlStringBuilder.append(wrapBold("Humidity ")).append(Common.nullToDash(humidity)).append("<br/>");
		htmlStringBuilder.append(wrapBold("Rain")).append(" since 9am: ").append(rain).append("<br/>");

		htmlStringBuilder.append(wrapBold("Feels like ")).append(Common.nullToDash(apparentTemp)).append("<br/>");
		htmlStringBuilder.append(wrapBold("Dew Point ")).append(Common.nullToDash(dewPoint)).append("<br/>");

		// The low and high lines are written only when loadSummary kept a value.
		if (recordedLow != null && !recordedLow.equals("")) {
			htmlStringBuilder.append(wrapBold("Recorded low ")).append(Common.nullToDash(recordedLow)).append("<br/>");
		}

		if (recordedHigh != null && !recordedHigh.equals("")) {
			htmlStringBuilder.append(wrapBold("Recorded high ")).append(Common.nullToDash(recordedHigh)).append("<br/>");
		}

		if(!bomUpdate.equals("")) htmlStringBuilder.append(wrapBold("BOM update ")).append(bomUpdate);

		// Always written, so the block ends with a line break even when the update time is empty.
		htmlStringBuilder.append("<br/>");

		// Last update
		if (lastCheck != null) htmlStringBuilder.append(wrapBold("Last check ")).append(lastCheck).append("<br/><br/>");

		// UV index
		String[] uvInfo = UvIndex.getUvIndex(locId, context);


		// Stays "" when the UV date does not split into three dash-separated parts.
		String uvD = "";

		// Convert date to dd/mm
		try {
			String[] parts = uvInfo[3].split("-");
			// A date of the form a-b-c becomes " on c/b".
			uvD = " on " + parts[2] + "/" + parts[1];
		}
		catch (Exception ex) {}


		// The UV block appears only when the index value is non-empty; location and note are bold
		// and the date follows outside the bold text.
		if (!uvInfo[1].equals("")) {
			htmlStringBuilder.append(wrapBold("UV Location " + uvInfo[0] + "<br/>" + uvInfo[2]) + uvD + "<br/><br/>");
		}

		// Sunrise and sunset times
		Calendar c = Calendar.getInstance(Common.getTimeZoneForState(state));
		// Picks the zone's short daylight name when the current instant is in daylight time, and
		// the short standard name otherwise.
		String timeZoneShort = " (" + c.getTimeZone().getDisplayName(c.getTimeZone().inDaylightTime(c.getTime()), TimeZone.SHORT) + ")";

		htmlStringBuilder.append(wrapBold("Sunrise ~")).append(sunrise).append(timeZoneShort).append("<br/>");
		htmlStringBuilder.append(wrapBold("Sunset ~")).append(sunset).append(timeZoneShort).append("<br/><br/>");

		// Distance and bearing
		Location userLocation = LocationHelper.getLocation(context);
		// Built the same way as getLocation, from the loaded latitude and longitude.
		Location stationLocation = new Location("me");
		stationLocation.setLatitude(this.latitude);
		stationLocation.setLongitude(this.longitude);
		// Metres divided by 1000, then shown with one decimal by the ".0" pattern.
		float distance = userLocation.distanceTo(stationLocation) / 1000;
		float bearing = userLocation.bearingTo(stationLocation);
		DecimalFormat df = new DecimalFormat(".0");
		htmlStringBuilder.append(wrapBold("Station:<br/>Distance ~")).append(df.format(distance)).append(" km <br/>");
		htmlStringBuilder.append(wrapBold("Bearing ~")).append(df.format(bearing)).append("\u00B0<br/>");

		return htmlStringBuilder.toString();
	}

	TimeZone getTimeZone() {
		// Uses the state loaded by loadSummary; minutesSinceBomUpdate uses this zone's raw offset.
		return Common.getTimeZoneForState(this.state);
	}


}
