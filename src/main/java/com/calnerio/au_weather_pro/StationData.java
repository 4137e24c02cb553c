/*
 * Reads and writes station rows in the local "Stations" table and turns cached observations and
 * forecasts into list items, shareable text and chart or history views. buildStationMap and
 * loadStationList join a station's latest temperature with the forecast summary of its closest
 * forecast location, then publish the maps through a StationViewModel. loadForecastList builds the
 * day-by-day forecast rows. Methods that query open the station database through Database, read
 * Database.database and close it before returning, so helpers they call, such as isNightTime and
 * getStationLocation, open it again on their own. Staleness times and cached sunrise and sunset
 * times are stored in StationSettings, keyed by location id.
 */
package com.calnerio.au_weather_pro;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.widget.Toast;

import com.calnerio.au_weather_pro.func.Network;
import com.calnerio.au_weather_pro.func.UvIndex;
import com.calnerio.au_weather_pro.models.StationViewModel;
import com.calnerio.au_weather_pro.threads.UpdateLookupStationTask;
import com.calnerio.au_weather_pro.tool.SunRiseSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import es.dmoral.toasty.Toasty;
import timber.log.Timber;

public class StationData {

	/**
	 * Builds one station list item with the keys cityId, city, temp, min, max and icon. The city
	 * text gets "+" when the station is the forecast station and "*" when it is the default, in
	 * that order, so a station that is both shows as "Name+*". The temperature is left blank when
	 * the station is stale. The forecast part is hidden only when the station is stale and its
	 * forecast location has not been updated in the last six hours.
	 */
	private static HashMap<String, Object> buildStationMap(int location_id, boolean defaultStation, boolean forecastStation, Context activityContext)
	{
	    String max_temp = "";
	    String min_temp = "";
	    
    HashMap<String, Object> item = new HashMap<String, Object>();
 	String [] station_data = { "", "" };
 	
 	// Staleness is worked out before the database is opened, from the saved last_update time and
 	// the update interval.
 	boolean station_data_stale = isStationStale(location_id, activityContext);
  
	if (Database.openStationDatabase(activityContext))
	{
		// Rows are matched on loc_id, and only the first matching row is read.
		Cursor c = Database.database.query("Stations", new String[] { "_id", "Sname", "Temp" }, "loc_id='" + location_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				String station_temp = c.getString(c.getColumnIndex("Temp"));
				if (station_temp == null) station_temp = "";
				if (!station_temp.equals("")) {
					// Parsing through Double rewrites the stored text in a standard form, so "23"
					// becomes "23.0". Text that does not parse is kept as stored and still gets
					// the unit, while an empty value becomes "-".
					try { station_temp = "" + Double.parseDouble(station_temp); } catch (Exception ex) { }
					station_temp = station_temp + "\u00B0C";
				}
				else station_temp = "-";
				station_data[1] = station_temp;
				
				String station_name = c.getString(c.getColumnIndex("Sname"));
				if (station_name == null) station_name = "";
				station_data[0] = Common.toTitleCase(station_name);
			}
			c.close();
		}
		Database.closeStationDatabase();
	}
	
		String city = Common.toTitleCase(station_data[0]);
		if (forecastStation) city += "+";
		if (defaultStation) city += "*";
		
		// This blank drawable stays as the icon when the forecast is hidden.
		int icon_resource_id = com.calnerio.au_weather.R.drawable.blank;
		
		// The observed temperature is only shown while the station data is current
		String display_temp = "";
		if (!station_data_stale)
		{
			String temp = station_data[1];
			if (temp == null) temp = "";
			// Removing "C" keeps the degree sign, so "23.0°C" is shown as "23.0°". A "-" passes
			// through unchanged.
			display_temp = temp.replace("C", "");
		}
			
		// The forecast location is picked by distance from the station's coordinates.
		// getStationLocation gives null when either stored coordinate is zero.
		int forecast_loc_id = Common.getClosestForecastLocId(activityContext, getStationLocation(location_id, activityContext));
		boolean show_forecast = true;
		if (station_data_stale)
		{
		    Calendar cal = Calendar.getInstance();
		    cal.add(Calendar.HOUR, -6);
			long time = cal.getTimeInMillis();
			// With nothing saved, the default equals the six-hour cutoff, and because the test
			// below is a strict greater-than, a stale station with no recorded forecast update
			// shows no forecast.
			long last_fc_update = Long.parseLong(StationSettings.getSetting(forecast_loc_id, "last_fc_update", "" + time));
            show_forecast = (last_fc_update > cal.getTimeInMillis());
		}
		
 		if (show_forecast)
		{
			String [] local_forecast_data = getForecastSummary(forecast_loc_id, activityContext);
			min_temp = local_forecast_data[1];
			min_temp = (min_temp != null ? min_temp  : "").replace("C", "");
			max_temp = local_forecast_data[2];
			max_temp = (max_temp != null ? max_temp  : "").replace("C", "");
			// Index 3 holds "night" or "day" only when the forecast row was found. Otherwise it is
			// empty, which picks the daytime icon.
			boolean night_time = local_forecast_data[3].equals("night");
			String local_fc_code = local_forecast_data[0];
			icon_resource_id = Common.getForecastImageResource(local_fc_code, night_time);
		}
		
    	item.put("cityId", location_id);
        item.put("city", city);
        item.put("temp", display_temp);
        item.put("min", min_temp);
        item.put("max", max_temp);
        item.put("icon", icon_resource_id);
        
        return item;
	}
	
	/**
	 * Builds a map for each favourite location, in the stored order, and always publishes the
	 * resulting list to the view model, even when it is empty. It returns without publishing when
	 * the context or the view model is null. A favourite whose map throws while it is being built
	 * is left out, and the rest are still shown.
	 */
	public static void loadStationList(Context activityContext, StationViewModel viewModel)
	{
		ArrayList<HashMap<String, Object>> stationList = new ArrayList<HashMap<String, Object>>();
		
		if (activityContext == null || viewModel == null) return;
		int [] favourite_ids = StationSettings.getFavouriteLocationIds(activityContext);
		int default_location_id = Common.getObsLocId(activityContext);
		int forecast_loc_id = Common.getNearestForecastLocId(activityContext);
		boolean use_gps = Common.isObservationLocationUnset(activityContext);
		// Ids are recorded before 0 is replaced. So with favourites {0, 5} and a nearest forecast
		// location of 5, both entries produce an item for location 5.
		ArrayList<Integer> done_items = new ArrayList<Integer>();
		
		if (favourite_ids.length > 0)
		{
			for (int count = 0; count < favourite_ids.length; count++)
			{
				int favourite_id = favourite_ids[count];
				if (!done_items.contains(favourite_id))
				{
					done_items.add(favourite_id);
					boolean default_station = false;
					// An id of 0 stands for the nearest forecast location
					if (favourite_id == 0) { favourite_id = forecast_loc_id; default_station = use_gps; }
					// A favourite is marked as the default either when 0 was used and no
					// observation location is set, or when its id matches the saved observation
					// location.
					boolean forecast_station = (favourite_id == forecast_loc_id);
					if (favourite_id == default_location_id) default_station = true;
					try
					{
						HashMap<String, Object> item = buildStationMap(favourite_id, default_station, forecast_station, activityContext);
						stationList.add(item);
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		
		viewModel.getStationsData().setValue(stationList);
	}
	
	/**
	 * Appends one forecast row map with the keys day, min, max, forecast, detail and icon to the
	 * caller's list.
	 */
	private static void addToStationList(ArrayList<HashMap<String, Object>> station_list, String day, String min, String max, String forecast, int forecast_icon_resource, String detail)
	{
		HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("day", day);
        item.put("min", min);
        item.put("max", max);
        item.put("forecast", forecast);
        item.put("detail", detail);
        item.put("icon", forecast_icon_resource);
        station_list.add(item);
	}
	
	/**
	 * Returns the named column of the first row for the location. It gives null when the database
	 * does not open, when there is no row, or when the stored value is null. column_name goes
	 * straight into the projection, so it must name an existing column.
	 */
	public static String getStationColumn(int location_id, String column_name, Context activityContext)
	{
 		String result = null;
		
 		if (!Database.openStationDatabase(activityContext)) return result;
		Cursor c = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", column_name }, "loc_id='" + location_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				result = c.getString(c.getColumnIndex(column_name));
			}
			c.close();
		}
		Database.closeStationDatabase();
		
		return result;
	}
	
	/**
	 * Returns {forecast code, today's min with °C, today's max with °C, "day" or "night"} for the
	 * location, from the min_0, max_0 and forecast_0 columns. For example, min_0 "12" becomes
	 * "12°C". Every entry stays "" when the database does not open or no row matches. An empty min
	 * or max also stays "".
	 */
	public static String [] getForecastSummary(int forecast_loc_id, Context activityContext)
	{
		String [] result = new String[] { "", "", "", "" };
	    
 		if (!Database.openStationDatabase(activityContext)) return result;
 		
		Cursor c = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", "Lat","Lon","SName", "State","forecast_date","min_0","max_0","forecast_0" }, "loc_id='" + forecast_loc_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				String today_min = Common.nullToEmpty(c.getString(c.getColumnIndex("min_0")));
				String today_max = c.getString(c.getColumnIndex("max_0"));
				if (today_max == null) today_max = "";
				if (!today_min.equals("")) result[1] = today_min + "\u00B0C";
				if (!today_max.equals("")) result[2] = today_max + "\u00B0C";
				String local_forecast_code = c.getString(c.getColumnIndex("forecast_0"));
				if (local_forecast_code == null) local_forecast_code = "";
				result[0] = local_forecast_code;
				String State = c.getString(c.getColumnIndex("State"));
				// The calendar uses the time zone of the station's state, so day and night are
				// judged by that state's local clock rather than the device's.
				Calendar stateCalendar = Calendar.getInstance(Common.getTimeZoneForState(State));
				boolean night_time = isNightTime(forecast_loc_id, stateCalendar, activityContext);
				result[3] = (night_time ? "night" : "day");
			}
			c.close();
		}
		Database.closeStationDatabase();
		
		return result;
	}
	
	/**
	 * A stored value of 0 means no update has been recorded, and this is reported as null rather
	 * than as a calendar set to the epoch.
	 */
	public static Calendar getLastUpdate(Context activityContext)
	{
		Calendar lastUpdate = null;
		long millis = Common.getLong("last_update", activityContext, 0L);
		if (millis == 0) return null;
		lastUpdate = Calendar.getInstance();
		lastUpdate.setTimeInMillis(millis);
		return lastUpdate;
	}
	
	/**
	 * Builds a plain-text weather report for sharing. The observations come from location_id and
	 * the forecast line from forecast_loc_id. It returns "" when the database cannot be opened,
	 * and an empty string when no row matches the location.
	 */
	public static String buildWeatherReport(int location_id, int forecast_loc_id, Context activityContext)
	{
	    StringBuilder sb = new StringBuilder();
	    if (!Database.openStationDatabase(activityContext)) return "";
 		
		Cursor c = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", "Lat", "Lon", "SName", "State", "Timestamp", "Temp", "AppTemp", 
																"DewPoint", "Humidity", "DeltaT", "WindDir", "Speed", "Gust", "SpeedKts", "GustKts", 
																"Pressure", "Rain", "Low", "High", "Updated" }, 
																"loc_id='" + location_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				// Holds {forecast description, low, high}. The temperatures get only a degree
				// sign, with no unit letter, and stay empty when not stored.
				String [] cached_forecast_temps = { "", "", "" };
				if (Database.openStationDatabase(activityContext))
				{
					Cursor cFc = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", "Lat","Lon","SName", "State","forecast_date","min_0","max_0","forecast_0" }, "loc_id='" + forecast_loc_id + "'", null, null, null, null);
					if (cFc != null)
					{
						if (cFc.moveToFirst())
						{
							String local_fc_min = Common.nullToEmpty(cFc.getString(cFc.getColumnIndex("min_0")));
							String local_fc_max = cFc.getString(cFc.getColumnIndex("max_0"));
							if (local_fc_max == null) local_fc_max = "";
							if (!local_fc_min.equals("")) local_fc_min = (local_fc_min + "\u00B0");
							if (!local_fc_max.equals("")) local_fc_max = (local_fc_max + "\u00B0");
							String current_forecast_description = cFc.getString(cFc.getColumnIndex("forecast_0"));
							if (current_forecast_description == null) current_forecast_description = "";
							
							cached_forecast_temps[0] = current_forecast_description;
							cached_forecast_temps[1] = local_fc_min;
							cached_forecast_temps[2] = local_fc_max;
						}
			 			cFc.close();
					}
					Database.closeStationDatabase();
				}
			
				sb.append(Common.nullToDash(c.getString(c.getColumnIndex("STATION_NAME"))));
				
				// The positions of the UV result are used as follows: 0 is the UV location name, 1
				// is the maximum index, 2 is a text line, and 3 is a dash-separated date.
				String [] uv_result = UvIndex.getUvIndex(location_id, activityContext);
				
				String temp = Common.nullToEmpty(c.getString(c.getColumnIndex("Temp")));
				String local_temp = "";
				// The literal text "null" also counts as missing. A present value is rounded to a
				// whole degree, so "23.6" becomes "24", and text that does not parse is kept as it
				// is.
				if (!temp.equals("") && !temp.equals("null")) 
				{
					local_temp = temp;
					try { local_temp = "" + Math.round(Double.parseDouble(local_temp)); } catch (Exception ex) { }
				}
				else local_temp = "-";
				sb.append(" " + local_temp + "\u00B0C ");
				sb.append(cached_forecast_temps[0]);
				
				if (!cached_forecast_temps[1].equals(""))
				{
					sb.append(" Lo ");
					sb.append(cached_forecast_temps[1]);
				}				
				if (!cached_forecast_temps[2].equals(""))
				{
					sb.append(" Hi ");
					sb.append(cached_forecast_temps[2]);
				}
					
				sb.append("\n");
				
				temp = (Common.nullToDash(c.getString(c.getColumnIndex("AppTemp"))));
				if (!temp.equals("")) 
				{
					sb.append("Feels like ");
					sb.append(temp);
					sb.append("\u00B0C\n");
					sb.append("\n");
				}				
				
				String pressure = Common.nullToDash(c.getString(c.getColumnIndex("Pressure")));
				pressure = pressure + "hPa";
				// The pressure line is left out only when the dashed value plus the unit is
				// exactly "--hPa".
				if (!pressure.equals("--hPa")) { sb.append("Pressure "); sb.append(pressure); sb.append("\n");
 				}
				
				String wind = c.getString(c.getColumnIndex("Speed"));
				wind = wind + " km/h ";
				String kts = c.getString(c.getColumnIndex("SpeedKts"));
				wind = wind + " / " + kts;
				wind = wind + " kts ";
				wind += Common.nullToDash(c.getString(c.getColumnIndex("WindDir")));
				sb.append("Wind ");
				sb.append(wind);
				sb.append("\n");
				
				String wind_gust = (c.getString(c.getColumnIndex("Gust")));
				String gusts_kts = c.getString(c.getColumnIndex("GustKts"));
				sb.append("Gust ");
				sb.append(Common.nullToDash(wind_gust));
				sb.append(" km/h / ");
				sb.append(Common.nullToDash(gusts_kts));
				sb.append(" kts\n");
				
				String humidity = c.getString(c.getColumnIndex("Humidity"));
				sb.append("Humidity ");
				sb.append(Common.nullToDash(humidity));
				sb.append("%\n");
				
				sb.append("UV max ");
				sb.append(uv_result[1]);
				sb.append(" ");
				String uv_index_desc = "";
				try 
				{
					// Maps the UV maximum to a band: 0–2 low, 3–5 moderate, 6–7 high, 8–10 very
					// high, 11–20 extreme. A value that is not a whole number, such as "7.5" or
					// "", throws and is caught. That case, and any value above 20 or below 0,
					// leaves the description empty.
					switch (Integer.parseInt(uv_result[1]))
					{
						case 0:
						case 1:
						case 2:
						{
							uv_index_desc = "low";
							break;
						}
						case 3:
						case 4:
						case 5:
						{
							uv_index_desc = "moderate";
							break;
						}
						case 6:
						case 7:
						{
							uv_index_desc = "high";
							break;
						}
						case 8:
						case 9:
						case 10:
						{
							uv_index_desc = "very high";
							break;
						}
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 20:
						{
							uv_index_desc = "extreme";
							break;
						}
					}
				} catch (Exception ex) { }
				sb.append(uv_index_desc);
				sb.append("\n");
				
				String rain = c.getString(c.getColumnIndex("Rain"));
				sb.append("Rain since 9am: ");
				sb.append(Common.nullToDash(rain));
				sb.append("mm\n");
				
				String low = c.getString(c.getColumnIndex("Low"));
				if (low != null && !low.equals("-")) 
				{
					sb.append("Recorded low ");
					sb.append(Common.nullToDash(low));
					sb.append("\u00B0C\n");
				}
				String high = c.getString(c.getColumnIndex("High"));
				if (high != null && !high.equals("-")) 
				{
					sb.append("Recorded high ");
					sb.append(Common.nullToDash(high));
					sb.append("\u00B0C\n");
				}
				String data_updated = c.getString(c.getColumnIndex("Timestamp"));
				if (data_updated == null) data_updated = "";
				if (!data_updated.equals("")) { sb.append("BOM update: "); sb.append(data_updated); }
				sb.append("\n");
				String uv_time_stamp = "";
				try
				{
					String uv_date_str = uv_result[3];
					// The third and second dash-separated parts become day/month, so parts a-b-c
					// give " on c/b". A value with fewer parts throws, is caught, and leaves the
					// suffix empty.
					String[] bits = uv_date_str.split("-");
					uv_time_stamp = " on " + bits[2] + "/" + bits[1];
				}catch (Exception ex) { }
				// The UV location block is added only when a UV maximum was found.
				if (!uv_result[1].equals(""))
				{
					sb.append("\nUV Location: ");
					sb.append(uv_result[0]);
					sb.append("\n");
					sb.append(uv_result[2] + uv_time_stamp);
					sb.append("\n\n");
				}					

				double lat = c.getDouble(c.getColumnIndex("Lat"));
				double lon = c.getDouble(c.getColumnIndex("Lon"));
				Calendar stateCalendar = Calendar.getInstance(Common.getTimeZoneForState(c.getString(c.getColumnIndex("State"))));
				SunRiseSet sunRiseSet = new SunRiseSet(stateCalendar, lat, lon);
				// Uses the zone's short name, switching to the daylight-saving form when the
				// state's current instant falls in daylight time.
				String time_zone_suffix = " (" + stateCalendar.getTimeZone().getDisplayName(stateCalendar.getTimeZone().inDaylightTime(stateCalendar.getTime()), TimeZone.SHORT) + ")";
				// The tilde marks these as times computed from the station's coordinates rather
				// than observed times.
				String msg_sunrise = "~" + sunRiseSet.sunriseString() + time_zone_suffix;
				String msg_sunset = "~" + sunRiseSet.sunsetString() + time_zone_suffix;
				sb.append("Sunrise: " + msg_sunrise + "\n");
				sb.append("Sunset: " + msg_sunset + "\n\n");
				sb.append("Shared by Au Weather for Android");
			}
			c.close();
		}
		Database.closeStationDatabase();
		
		return sb.toString();    
	}
	
	/**
	 * Returns {lat, lon} for the location, where an id of 0 stands for the nearest forecast
	 * location. It gives {0, 0} when the database does not open or no row matches.
	 */
	public static double[] getStationLatLon(int location_id, Context activityContext)
	{
		double [] result = { 0d, 0d};
		
		if (location_id == 0) { location_id = Common.getNearestForecastLocId(activityContext); }
			
 		if (!Database.openStationDatabase(activityContext)) return result;
		Cursor c = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", "Temp","Lat","Lon" }, "loc_id='" + location_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				result[0] = c.getDouble(c.getColumnIndex("Lat"));
				result[1] = c.getDouble(c.getColumnIndex("Lon"));
			}
			c.close();
		}
		Database.closeStationDatabase();
		
		return result;
	}

	public static Location getStationLocation(int location_id, Context activityContext)
	{
		Location result = null;
		
		double [] lat_lon = getStationLatLon(location_id, activityContext);
		// A coordinate of exactly 0 is read as unknown, so callers get null instead of a point.
		if (lat_lon[0] == 0 || lat_lon[1] == 0) return result;
		
		// The provider string is only a label; the Location carries nothing but the coordinates
		// set below.
		result = new Location("me");
		result.setLatitude(lat_lon[0]);
		result.setLongitude(lat_lon[1]);		
		
		return result;
	}
	
	/**
	 * Returns {title-cased STATION_NAME, formatted temperature}, using the same temperature
	 * formatting as buildStationMap. Both entries stay "" when there is no row. An empty
	 * temperature becomes "-".
	 */
	public static String [] getStationTemp(int location_id, Context activityContext)
	{
		String [] result = new String [] { "", "" };
 		if (!Database.openStationDatabase(activityContext)) return result;
		Cursor c = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", "Temp" }, "loc_id='" + location_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				String station_temp = Common.nullToEmpty(c.getString(c.getColumnIndex("Temp")));
				if (!station_temp.equals("")) {
					try { station_temp = "" + Double.parseDouble(station_temp); } catch (Exception ex) { }
					station_temp = station_temp + "\u00B0C";
				}
				else station_temp = "-";
				result[1] = station_temp;
				String station_name = c.getString(c.getColumnIndex("STATION_NAME"));
				if (station_name == null) station_name = "";
				result[0] = Common.toTitleCase(station_name);
			}
			c.close();
		}
		Database.closeStationDatabase();
		
		return result;
	}
	
	/**
	 * Decides whether the state's clock is outside the station's sunrise-to-sunset window by
	 * comparing HHMM integers. For example, 19:05 gives 1905, which is greater than 1800, so it is
	 * night. When no times are cached for today, it calculates them and stores the date plus both
	 * times under the "sunsetrise" setting. Calling it once a day therefore refreshes that cache.
	 */
	public static boolean isNightTime(int location_id, Calendar stateCalendar, Context activityContext)
	{
 		Calendar yesterday = (Calendar)stateCalendar.clone();
 		yesterday.add(Calendar.DATE, -1);
 		String yesterday_date = Common.formatDateTime(yesterday, false);
		
		boolean result = false;
		String today_calendar_date_string = Common.formatDateTime(stateCalendar, false);
		// The fallback is yesterday's date, which never equals today, so a location with nothing
		// cached takes the recalculation branch when it has stored coordinates.
		String saved_today_sunrise_date_string = StationSettings.getSetting(location_id, "sunsetrise", yesterday_date);
		int now_hhmm = (stateCalendar.get(Calendar.HOUR_OF_DAY) * 100) + stateCalendar.get(Calendar.MINUTE);
		int saved_sunrise_time = 600;
		int saved_sunset_time = 1800;
		// Sunrise and sunset times are cached per station and recalculated once a day
		if (saved_today_sunrise_date_string.equals(today_calendar_date_string))
		{
			try
			{
				// Positions 1 and 2 of the cached setting hold sunrise and sunset. If either fails
				// to parse, the code keeps 600 and 1800 for whatever was not yet read.
				saved_sunrise_time = Integer.parseInt(StationSettings.getSettingValue(location_id, "sunsetrise", 1, "600"));
				saved_sunset_time = Integer.parseInt(StationSettings.getSettingValue(location_id, "sunsetrise", 2, "1800"));
			}
			catch (Exception ex) { } 
		}
		else if (getStationLocation(location_id, activityContext) != null)
		{
 			Location station_location = getStationLocation(location_id, activityContext);
 			// This branch needs non-zero stored coordinates, because getStationLocation returns
 			// null for a station without them; such a station keeps the default times.
 			SunRiseSet sunRiseSet = new SunRiseSet(stateCalendar, station_location.getLatitude(), station_location.getLongitude());
			saved_sunrise_time = sunRiseSet.sunriseTime();
			saved_sunset_time = sunRiseSet.sunsetTime();
			StationSettings.setLocationSettingDefault(activityContext, location_id, "sunsetrise", today_calendar_date_string);
			StationSettings.setLocationSetting(activityContext, location_id, "sunsetrise", 1, saved_sunrise_time + "");
			StationSettings.setLocationSetting(activityContext, location_id, "sunsetrise", 2, saved_sunset_time + "");
		}
					 		
		// Times exactly equal to sunrise or sunset count as day.
		if (now_hhmm < saved_sunrise_time || now_hhmm > saved_sunset_time) result = true;
		
		return result;
	}
	
	/**
	 * Posts {"location":id} to the observation service and saves any non-empty response. It
	 * returns false only when there is no network connection. It returns true even when the
	 * response was empty and nothing was saved.
	 */
	public static boolean refreshObservations(int location_id, Context activityContext)
	{
		if (!Common.isNetworkConnected(activityContext)) return false;
		
		String json_data = "{\"location\":" + location_id + "}";
		
		String api_url = "/UpdateService.svc/obs";
		NetworkRequestResult networkResult = Network.postWws(api_url, json_data, activityContext);
		
		if (!networkResult.response.equals("")) Station.saveObservations(networkResult.response, location_id, activityContext);
		
		return true;
	}
	
	/**
	 * Shows a warning and stops when offline. When Common.darkModeDisabled is set, it loads the
	 * station summary to get its time zone and opens the chart page in a browser. Otherwise it
	 * starts the Chart activity. In that branch hours must be integer text, or Integer.parseInt
	 * throws.
	 */
	public static void openChart(int station_id, String hours, Context activityContext)
	{
		if (!Common.isNetworkConnected(activityContext)) 
		{ 
			Toasty.warning(activityContext, "No internet connection", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		if (Common.darkModeDisabled)
		{
			Station station = new Station(station_id);
			if (!station.loadSummary(Common.appContext, true)) 
			{ 
				Toasty.warning(Common.appContext, "Could not load station details", Toast.LENGTH_SHORT).show();
				return; 
			}
			Calendar stationCalendar = Calendar.getInstance(station.getTimeZone());
			int gmtOffset = stationCalendar.get(Calendar.ZONE_OFFSET);
			int dstOffset = stationCalendar.get(Calendar.DST_OFFSET);
			// Converts the station's total offset from milliseconds to hours. For example, a zone
			// offset of 36000000 plus a DST offset of 3600000 is 39600000 ms, which gives 11.0.
			double realOffset = (gmtOffset + dstOffset) / 60000d / 60d;
			
			String um_url = "https://charts.example/auweather/chart.aspx";
			// hours is placed in the payload without quotes, so it must already be numeric text.
			String json_data = "{loc_id:\"" + station_id + "\", hours : " + hours + ", offset: " + realOffset + "}";
			String um_category = "station:" + station_id;
			Network.openBrowser(um_url, um_category, json_data, activityContext);
			return;
		}
		
		Intent chartIntent = new Intent();
		chartIntent.setClass(activityContext, com.calnerio.au_weather_pro.Chart.class);
		chartIntent.putExtra("stationId", station_id);
		chartIntent.putExtra("hours", Integer.parseInt(hours));
		activityContext.startActivity(chartIntent);
	}
	
	/**
	 * Opens the station's history view in a browser after the same offline and station-summary
	 * checks as openChart. With Common.darkModeDisabled set, it uses the history page and a
	 * payload carrying the station's UTC offset in hours. Otherwise it builds the address from the
	 * base returned by Network.getAuPIKey and keeps the first payload, which includes the key from
	 * Network.getApiKey. A null base shows a warning and stops.
	 */
	public static void openHistory(int station_id, String hours, Context activityContext)
	{
		if (!Common.isNetworkConnected(activityContext)) 
		{ 
			Toasty.warning(activityContext, "No internet connection", Toast.LENGTH_SHORT).show();
			return; 
		}
		
		Station station = new Station(station_id);
		if (!station.loadSummary(Common.appContext, true)) 
		{ 
			Toast.makeText(Common.appContext, "Could not load station details", Toast.LENGTH_SHORT).show();
			return; 
		}
		String um_category = "station:" + station_id;
		String json_data = "{locid:\"" + station_id + "\", hours : " + hours + ", dark: false, key: \"" + Network.getApiKey(Common.appContext) + "\"}";
		String um_url;
		
		if (Common.darkModeDisabled)
		{
			Calendar stationCalendar = Calendar.getInstance(station.getTimeZone());
			int gmtOffset = stationCalendar.get(Calendar.ZONE_OFFSET);
			int dstOffset = stationCalendar.get(Calendar.DST_OFFSET);
			double realOffset = (gmtOffset + dstOffset) / 60000d / 60d;
			
			um_url = "https://charts.example/auweather/history.aspx";
			json_data = "{loc_id:\"" + station_id + "\", hours : " + hours + ", offset: " + realOffset + "}";
		}
		else
		{
			String pi_base = Network.getAuPIKey(activityContext);
			if (pi_base == null)
			{
				Toasty.warning(activityContext, "Invalid chart location.").show();
				return;
			}
			um_url = pi_base + "/history/table";
		}
		
		Network.openBrowser(um_url, um_category, json_data, activityContext);
	}
	
	/**
	 * Builds up to six forecast rows from the station's cached columns. Days 1–5 come from
	 * forecast_N, min_N and max_N, and day 0 is not listed. An optional sixth row comes only from
	 * the Forecast detail text. The detail text for every row is used only when a Forecast record
	 * loads and was updated within eight hours. It returns an empty list when the database does
	 * not open or no row matches.
	 */
	public static ArrayList<HashMap<String, Object>> loadForecastList(Context activityContext, int default_station_id, int forecast_loc_id)
	{
		ArrayList<HashMap<String, Object>> data_items = new ArrayList<HashMap<String, Object>>();
		
        if (!Database.openStationDatabase(activityContext)) return data_items;
 		
		Cursor c = Database.database.query("Stations", new String[] { "_id", "STATION_NAME", "Lat", "Lon", "SName", "State",
                "forecast_date", "min_0", "max_0", "min_1", "max_1", "forecast_0", "forecast_1", "forecast_2",
                "forecast_3", "forecast_4", "forecast_5", "min_2", "max_2", "min_3", "max_3", "min_4", "max_4",
                "min_5", "max_5", "forecast_6", "min_6", "max_6", "forecast_7", "min_7", "max_7" },
			"loc_id='" + default_station_id + "'", null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				Common.nullToEmpty(c.getString(c.getColumnIndex("forecast_0")));
                String State = c.getString(c.getColumnIndex("State"));
                Calendar stateCalendar = Calendar.getInstance(Common.getTimeZoneForState(State));
                // Keeps the cached sunrise and sunset times of the station current
                isNightTime(default_station_id, stateCalendar, activityContext);

                String fc_min = c.getString(c.getColumnIndex("min_1"));
                if (fc_min == null) fc_min = "";
                fc_min = fc_min.trim();
                String fc_max = c.getString(c.getColumnIndex("max_1"));
                if (fc_max == null) fc_max = "";
                fc_max = fc_max.trim();
                String fc_min_2 = c.getString(c.getColumnIndex("min_2"));
                if (fc_min_2 == null) fc_min_2 = "";
                fc_min_2 = fc_min_2.trim();
                String fc_max_2 = c.getString(c.getColumnIndex("max_2"));
                if (fc_max_2 == null) fc_max_2 = "";
                fc_max_2 = fc_max_2.trim();
                String fc_min_3 = c.getString(c.getColumnIndex("min_3"));
                if (fc_min_3 == null) fc_min_3 = "";
                fc_min_3 = fc_min_3.trim();
                String fc_max_3 = c.getString(c.getColumnIndex("max_3"));
                if (fc_max_3 == null) fc_max_3 = "";
                fc_max_3 = fc_max_3.trim();
                String fc_min_4 = c.getString(c.getColumnIndex("min_4"));
                if (fc_min_4 == null) fc_min_4 = "";
                fc_min_4 = fc_min_4.trim();
                String fc_max_4 = c.getString(c.getColumnIndex("max_4"));
                if (fc_max_4 == null) fc_max_4 = "";
                fc_max_4 = fc_max_4.trim();
                String fc_min_5 = c.getString(c.getColumnIndex("min_5"));
                if (fc_min_5 == null) fc_min_5 = "";
                fc_min_5 = fc_min_5.trim();
                String fc_max_5 = c.getString(c.getColumnIndex("max_5"));
                if (fc_max_5 == null) fc_max_5 = "";
                fc_max_5 = fc_max_5.trim();
				String fc_day_1 = c.getString(c.getColumnIndex("forecast_1"));
				if (fc_day_1 == null) fc_day_1 = "";
				String fc_day_2 = c.getString(c.getColumnIndex("forecast_2"));
				if (fc_day_2 == null) fc_day_2 = "";
				String fc_day_3 = c.getString(c.getColumnIndex("forecast_3"));
				if (fc_day_3 == null) fc_day_3 = "";
				String fc_day_4 = c.getString(c.getColumnIndex("forecast_4"));
				if (fc_day_4 == null) fc_day_4 = "";
				String fc_day_5 = c.getString(c.getColumnIndex("forecast_5"));
				if (fc_day_5 == null) fc_day_5 = "";
				
				int fc_icon_1 = Common.getForecastImageResource(fc_day_1, false);
				int fc_icon_2 = Common.getForecastImageResource(fc_day_2, false);
				int fc_icon_3 = Common.getForecastImageResource(fc_day_3, false);
				int fc_icon_4 = Common.getForecastImageResource(fc_day_4, false);
				int fc_icon_5 = Common.getForecastImageResource(fc_day_5, false);
		
				String local_last_update = c.getString(c.getColumnIndex("forecast_date"));
				// Concatenating with "" turns a null date into the text "null" before it is
				// trimmed and parsed.
				local_last_update = "" + local_last_update;
				local_last_update = local_last_update.trim();
				Calendar lastUpdate = Common.parseDate(local_last_update);

 				String detail_1 = "";
				String detail_2 = "";
				String detail_3 = "";
				String detail_4 = "";
				String detail_5 = "";
				String detail_6 = "";
				
				// Details are looked up under forecast_loc_id first, and fall back to the
				// station's own id when that forecast has no record.
				Forecast bmf = new Forecast(forecast_loc_id);
				if (!bmf.existsInDatabase(activityContext)) bmf = new Forecast(default_station_id);
				if (bmf.loadFromDatabase(activityContext) && bmf.isUpdatedWithin8Hours())
				{ 
					detail_1 = bmf.day1;
					if (detail_1 == null) detail_1 = "";
					
					detail_2 = bmf.day2;
					if (detail_2 == null) detail_2 = "";
					
					detail_3 = bmf.day3;
					if (detail_3 == null) detail_3 = "";
					
					detail_4 = bmf.day4;
					if (detail_4 == null) detail_4 = "";
					
					detail_5 = bmf.day5;
					if (detail_5 == null) detail_5 = "";
										
					detail_6 = bmf.day6;
					if (detail_6 == null) detail_6 = "";
				}
				
				// The calendar moves forward one day before each label, so day N is labelled with
				// forecast_date plus N days. For example, if forecast_date is a Monday, day 1 is
				// "Tue", day 5 "Sat" and day 6 "Sun".
				lastUpdate.add(Calendar.DATE, 1);
				String fc_day_label_1 = "";
				// A label is set when any of the min, max or forecast text is present. Its
				// temperatures are then padded and given the degree-sign string resource.
				if (!fc_min.equals("") || !fc_max.equals("") || !fc_day_1.equals("")) { fc_day_label_1 = Common.getDayName(lastUpdate).substring(0, 3); }
				if (!fc_min.equals("")) { fc_min = Common.padLeftWithSpaces(fc_min, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				if (!fc_max.equals("")) { fc_max = Common.padLeftWithSpaces(fc_max, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				lastUpdate.add(Calendar.DATE, 1);
				
				String fc_day_label_2 = "";
				if (!fc_min_2.equals("") || !fc_max_2.equals("") || !fc_day_2.equals("")) { fc_day_label_2 = Common.getDayName(lastUpdate).substring(0, 3); }
				if (!fc_min_2.equals("")) { fc_min_2 = Common.padLeftWithSpaces(fc_min_2, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				if (!fc_max_2.equals("")) { fc_max_2 = Common.padLeftWithSpaces(fc_max_2, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				
				lastUpdate.add(Calendar.DATE, 1);
				String fc_day_label_3 = "";
				if (!fc_min_3.equals("") || !fc_max_3.equals("") || !fc_day_3.equals("")) { fc_day_label_3 = Common.getDayName(lastUpdate).substring(0, 3); }
				if (!fc_min_3.equals("")) { fc_min_3 = Common.padLeftWithSpaces(fc_min_3, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				if (!fc_max_3.equals("")) { fc_max_3 = Common.padLeftWithSpaces(fc_max_3, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				lastUpdate.add(Calendar.DATE, 1);
				
				String fc_day_label_4 = "";
				if (!fc_min_4.equals("") || !fc_max_4.equals("") || !fc_day_4.equals("")) { fc_day_label_4 = Common.getDayName(lastUpdate).substring(0, 3); }
				if (!fc_min_4.equals("")) { fc_min_4 = Common.padLeftWithSpaces(fc_min_4, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				if (!fc_max_4.equals("")) { fc_max_4 = Common.padLeftWithSpaces(fc_max_4, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				lastUpdate.add(Calendar.DATE, 1);
				
				String fc_day_label_5 = "";
				if (!fc_min_5.equals("") || !fc_max_5.equals("") || !fc_day_5.equals("")) { fc_day_label_5 = Common.getDayName(lastUpdate).substring(0, 3); }
				if (!fc_min_5.equals("")) { fc_min_5 = Common.padLeftWithSpaces(fc_min_5, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				if (!fc_max_5.equals("")) { fc_max_5 = Common.padLeftWithSpaces(fc_max_5, 2) + activityContext.getString(com.calnerio.au_weather.R.string.degreesign); }
				lastUpdate.add(Calendar.DATE, 1);
				
				String fc_day_label_6 = "";
				// The sixth label depends only on the detail text, because there are no day-6
				// temperature or summary columns in this query.
				if (!detail_6.equals("")) { fc_day_label_6 = Common.getDayName(lastUpdate).substring(0, 3); }
		
				// A day row is added only when its forecast text is non-empty. Temperatures alone
				// do not produce a row.
				if (!fc_day_1.equals("")) { addToStationList(data_items, fc_day_label_1, fc_min, fc_max, fc_day_1, fc_icon_1, detail_1); }
				if (!fc_day_2.equals("")) { addToStationList(data_items, fc_day_label_2, fc_min_2, fc_max_2, fc_day_2, fc_icon_2, detail_2); }
				if (!fc_day_3.equals("")) { addToStationList(data_items, fc_day_label_3, fc_min_3, fc_max_3, fc_day_3, fc_icon_3, detail_3); }
				if (!fc_day_4.equals("")) { addToStationList(data_items, fc_day_label_4, fc_min_4, fc_max_4, fc_day_4, fc_icon_4, detail_4); }
				if (!fc_day_5.equals("")) { addToStationList(data_items, fc_day_label_5, fc_min_5, fc_max_5, fc_day_5, fc_icon_5, detail_5); }
				// The sixth row has no temperatures or summary, and its icon is chosen from the
				// detail text itself.
				if (!detail_6.equals("")) { addToStationList(data_items, fc_day_label_6, "", "", "", Common.getForecastImageResource(detail_6, false), detail_6); }
			}
			c.close();
		}
		Database.closeStationDatabase();
		
		return data_items;
	}
	
	/**
	 * Reports the station as stale when its saved last_update is at or before now minus (interval
	 * − 1) minutes. For example, with the default 30-minute interval, an update 29 or more minutes
	 * old is stale. A missing setting defaults to exactly the cutoff and so counts as stale. An id
	 * of 0 means the nearest forecast location.
	 */
	public static boolean isStationStale(int location_id, Context activityContext)
	{
		if (location_id == 0) location_id = Common.getNearestForecastLocId(activityContext);
		int update_interval = Common.getInt("update_interval", activityContext, 30);
		Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -(update_interval - 1));
		long time = cal.getTimeInMillis();
        // The saved value must be integer millisecond text, or Long.parseLong throws to the
        // caller.
        long last_update = Long.parseLong(StationSettings.getSetting(location_id, "last_update", "" + time));
        
        return last_update <= time;
	}
	
	/**
	 * Back-dates the last update by (interval + 2) minutes, for example 32 minutes with the
	 * default 30. That is past the (interval − 1) staleness cutoff, so the next check treats the
	 * data as due. The time is written both to preferences and as a global station setting.
	 */
	public static void resetLastUpdate(Context activityContext)
	{
		int update_interval = Common.getInt("update_interval", activityContext, 30);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, -(update_interval + 2));
		long time = cal.getTimeInMillis();
		Common.putLong("last_update", time, activityContext);
		StationSettings.setGlobalSetting(activityContext, "last_update", "" + time);
	}
	
	/**
	 * Inserts a new station row only when no row has this loc_id. A new row gets _id equal to the
	 * current maximum plus one. It returns false only when the database does not open or the
	 * insert path throws. An existing row is left unchanged, and the method returns true.
	 */
	public static boolean saveStation(Context activityContext, String loc_id, String AID, String name, String short_name, String code, String state, double lat, double lon, String include_forecast)
	{
		if (!Database.openStationDatabase(activityContext)) return false;
		boolean result = true;
		
		try
		{
			if (!Database.recordExists("Stations", "loc_id='" + loc_id + "'", activityContext))
			{
				ContentValues values = new ContentValues();
				values.put("_id", (Database.getMaxId("Stations", "_id") + 1) + "");
				values.put("loc_id", loc_id);
				values.put("AID", AID);
				values.put("STATION_NAME", name);
				values.put("Sname", short_name);
				values.put("Code", code);
				values.put("State", state);
				values.put("Lat", lat);
				values.put("Lon", lon);
				values.put("Forecast", include_forecast);
				Database.database.insert("Stations", null, values);
			}
		}
		catch (Exception ex) { result = false; }
		
		Database.closeStationDatabase();
		
		return result;		
	}
	
	/**
	 * Marks the station's row as a forecast station with 'Y'. It then inserts a row for the
	 * forecast place flagged 'X', with _id set to the current maximum rowid plus two. Finally it
	 * records the place id as the station's forecast_loc_id setting after the database is closed.
	 */
	public static void saveForecastStation(Context activityContext, int station_id, int bom_place_id, String station_name, String state, double lat, double lon)
	{	    
	    if (!Database.openStationDatabase(activityContext)) return;
		
        String sql = "UPDATE Stations SET Forecast='Y' WHERE loc_id='" + station_id + "'";
        Database.database.execSQL(sql);
		
        int max_id = Database.getMaxId("Stations", "rowid");
		// Values are bound as arguments so quotes in names cannot break the statement
		String sqlInsert = "INSERT INTO Stations (_id,loc_id,STATION_NAME,Sname,Forecast,State,Lat,Lon) VALUES(?,?,?,?,'X',?,?,?)";
        Database.database.execSQL(sqlInsert, new Object[] { "" + (max_id + 2), "" + bom_place_id, station_name, station_name, state, "" + lat, "" + lon });
		
		Database.closeStationDatabase();
		StationSettings.setLocationSettingDefault(activityContext, station_id, "forecast_loc_id", "" + bom_place_id);	
	}

	/**
	 * Overwrites both name columns of the matching row. Update errors are swallowed, and the
	 * database is still closed.
	 */
	public static void updateStationNames(int station_id, String name, String short_name, Context activityContext)
	{
		if (!Database.openStationDatabase(activityContext)) return;
	    ContentValues values = new ContentValues();
	    values.put("STATION_NAME", name);
	    values.put("Sname", short_name);
	    try { Database.database.update("Stations", values, "loc_id='" + station_id + "'", null); } catch (Exception ex) { }
		Database.closeStationDatabase();		
	}
	
	/**
	 * Moves a station to a new loc_id in four steps, each of which opens and closes the database
	 * separately. First it makes sure a row exists for the new id, flagged 'Y'. Next it flags the
	 * old row 'X' and stores the old id as the new station's forecast_loc_id. Then it moves a
	 * favourite setting from the old id to the new one. Last it repoints widget rows to the new
	 * id. If the second open fails, it returns before the favourite and widget steps run.
	 */
	public static void updateStationId(Context activityContext, int old_loc_id, int loc_id, String AID, String name, String short_name, String code, String state, double lat, double lon)
	{
	    saveStation(activityContext, loc_id + "", AID, name, short_name, code, state, lat, lon, "Y");

	    if (!Database.openStationDatabase(activityContext)) return;
	    String sql = "UPDATE Stations SET Forecast='X' WHERE loc_id='" + old_loc_id + "'";
        Database.database.execSQL(sql);
		Database.closeStationDatabase();
		StationSettings.setLocationSettingDefault(activityContext, loc_id, "forecast_loc_id", old_loc_id + "");
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("loc_id", loc_id);
			String where = "loc_id=" + old_loc_id + " AND Setting='favourite'";
			// The existence check runs before this method opens the database itself.
			boolean favourite_in_table = Database.recordExists("Settings", where, activityContext);
			if (Database.openStationDatabase(activityContext))
			{
				if (favourite_in_table) { Database.database.update("Settings", values, where, null); }
				Database.closeStationDatabase();
			}
		}
		catch  (Exception ex) { }
		
		if (!Database.openStationDatabase(activityContext)) { Timber.w("updateWidgetStation: could not open database"); return; }
		
		ContentValues values = new ContentValues();
		values.put("loc_id", loc_id);
        try 
        { 
        	// Logs through Timber how many widget rows were moved, or the error if the update
        	// throws.
        	int widget_result = Database.database.update("widgets", values, "loc_id=" + "\"" + old_loc_id + "\"", null);
        	Timber.d("updateWidgetStation: " +  widget_result + " widget locations updated from loc_id=" + old_loc_id + " to " + loc_id); 
        } 
        catch (Exception ex) { Timber.e(ex, "updateWidgetStation: db update error"); }
		
		Database.closeStationDatabase();
	}
	
	/**
	 * Rewrites the row found under old_loc_id. AID is changed only when old_AID is non-null and
	 * different, and Forecast only when a non-empty flag is given. After that it renames the row
	 * to loc_id when that id is positive and different. The rename must come after the column
	 * update, because the update finds the row by the old id. Errors are swallowed, so an earlier
	 * step may persist when a later one fails.
	 */
	public static void updateStation(int old_loc_id, int loc_id, String old_AID, String AID, String name, String short_name, String code, String state, double lat, double lon, String include_forecast, Context activityContext)
	{
		if (!Database.openStationDatabase(activityContext)) return;
	    ContentValues values = new ContentValues();
	    
	    if (old_AID != null && !old_AID.equals(AID)) values.put("AID", AID);
	    values.put("STATION_NAME", name);
	    values.put("Sname", short_name);
	    values.put("Code", code);
	    values.put("State", state);
	    values.put("Lat", lat);
	    values.put("Lon", lon);
	    if (include_forecast != null && !include_forecast.equals("")) values.put("Forecast", include_forecast);
		try
		{
			Database.database.update("Stations", values, "loc_id='" + old_loc_id + "'", null);
			
			if (loc_id > 0 && old_loc_id != loc_id)
			{
			    String sql = "UPDATE Stations SET loc_id='" + loc_id + "' WHERE loc_id='" + old_loc_id + "'";
			    Database.database.execSQL(sql);
			}
		}
		catch (Exception ex) {  }
		Database.closeStationDatabase();
	}
	
	/**
	 * Starts a station lookup refresh at most once per calendar day, and only when the device is
	 * online.
	 */
	static void checkStationList(Context activityContext)
	{
		if (!Common.isNetworkConnected(activityContext)) return;

		Calendar calToday = Calendar.getInstance();
		Calendar calYesterday = Calendar.getInstance();
		calYesterday.add(Calendar.DATE, -1);

		final String currentDate = Common.formatDateTime(calToday, false);
		String yesterday_date = Common.formatDateTime(calYesterday, false);

		// The station lookup is refreshed at most once a day
		SharedPreferences sp = activityContext.getSharedPreferences("AUWP_prefs", Context.MODE_PRIVATE);
		// Defaulting to yesterday's date means a first run always passes the same-day check.
		String stationcheck_str = sp.getString("stationcheck", yesterday_date);
		if (stationcheck_str.equals(currentDate)) return;

		// Today's date is saved before the task starts, so a second call on the same day returns
		// early even if the task fails. The ad_pro value is reset to 0 at the same point.
		Common.putString("stationcheck", currentDate, activityContext);
		Common.putInt("ad_pro", 0, activityContext);
		
		new UpdateLookupStationTask(activityContext).execute("");
	}
}
