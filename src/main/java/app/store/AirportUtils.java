/*
 * Static helpers for an airport ordering app. They save and read client settings (timeouts,
 * refresh interval, server URLs, currency symbol, a pinning flag, last location) through
 * GrabPrefs' default SharedPreferences. They also walk the airport JSON tree currentAirport →
 * terminals → waypoints to pick out gates, stores and other waypoints. Airport and airline lists
 * use a cache-then-refresh path: the load methods read a private JSON file and fall back to a
 * bundled raw resource, while the download methods fetch fresh JSON asynchronously, write it to
 * that same file and only then report through ResultCallback, so the refreshed data appears on the
 * next load. Distance helpers rank stores, gates and airports by position, and a point-of-interest
 * map built from store waypoints is serialized with Gson into preferences and read back by
 * loadPoisFromPrefs.
 */
package app.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Patterns;

import com.welsanix.sky.grabsdk.GrabPOI;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportUtils
{

	public static final int REQUEST_CODE_1 = 1;
	public static final int REQUEST_CODE_2 = 2;
	public static final int REQUEST_CODE_3 = 3;
	public static final int REQUEST_CODE_4 = 4;
	public static final int REQUEST_CODE_5 = 5;
	public static final int REQUEST_CODE_6 = 6;
	public static final int REQUEST_CODE_7 = 7;
	/**
	 * Keys for values carried between components in a Bundle; the sending and receiving sides must
	 * use the same text, and each key must stay unique.
	 */
	public static final String EXTRA_AIRPORT_IDENT = "bundle_extra_key_airport_ident";
	public static final String EXTRA_AIRPORT_VERSION = "bundle_extra_key_airport_version";
	public static final String EXTRA_STORE_WAY_POINT_ID = "bundle_extra_store_way_point_id";
	public static final String EXTRA_STORE_INVENTORY = "bundle_extra_store_inventory";
	public static final String EXTRA_UPSELL_ITEM = "bundle_extra_upsell_item";
	/**
	 * Fallback used by getTimeout when no positive timeout is stored: 40,000 ms, that is 40
	 * seconds.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 40000;
	/**
	 * Fallback used by getRefreshInterval when no positive interval is stored: 180,000 ms, that is
	 * three minutes.
	 */
	public static final int DEFAULT_INTERVAL_MS = 180000;

	/**
	 * Process-wide static flag that only switchToMirror in this class sets, to true; it has no
	 * synchronization.
	 */
	public static Boolean mirrorEnabled = false;

	/**
	 * Result sink for downloadAirlines, downloadAirports and their wrappers. onSuccess receives
	 * the raw JSON text that was also written to disk, and onError receives a message that may be
	 * empty.
	 */
	public static interface ResultCallback
	{
		public void onSuccess(final String result);

		public void onError(final String error);
	}

	/**
	 * Takes seconds and stores milliseconds, so saveTimeout(30) makes getTimeout return 30000.
	 * Inputs above 2,147,483 seconds overflow the int product.
	 */
	public static void saveTimeout(int timeout)
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(GrabPrefs.grabClientTimeoutKey, timeout * 1000);

		editor.apply();
	}

	/**
	 * Stores the value getFlag reads back; getFlag returns true when this has never been called.
	 */
	public static void saveFlag(Boolean flag)
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(GrabPrefs.sslPinningFlagKey, flag);

		editor.apply();
	}

	/**
	 * Scans every terminal's waypoints for a waypointDescription equal to the argument, ignoring
	 * case. The break only leaves the inner loop, so a match in a later terminal replaces an
	 * earlier one. Returns an empty JSONObject, never null, when nothing matches or the JSON lacks
	 * a required key.
	 */
	public static JSONObject findWaypointByDescription(JSONObject airportData,
			String waypointDescription)
	{
		JSONObject waypoint = new JSONObject();

		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					if (waypoints.getJSONObject(j).getString("waypointDescription")
							.compareToIgnoreCase(waypointDescription) == 0)
					{
						waypoint = waypoints.getJSONObject(j);
						break;
					}
				}
			}
		} catch (JSONException e)
		{
		}

		return waypoint;
	}

	/**
	 * Requires at least one digit, one uppercase letter, one lowercase letter, one character from
	 * the listed punctuation set, and eight or more characters in all. "Abcdef1!" passes, while
	 * "abcdef1!" fails for lack of an uppercase letter. A null password makes matcher throw, and
	 * the catch turns that into false.
	 */
	public static boolean isValidPassword(final String password)
	{
		try
		{

			Pattern pattern;
			Matcher matcher;

			// Each (?=.*X) lookahead tests for one character class anywhere in the text without
			// consuming it; .{8,} then enforces the length over the whole input, anchored by ^ and
			// $.
			final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z])(?=.*[-`~!@#$%^&*()_+={}\\[|:;\"'<>,.?/]).{8,}$";

			pattern = Pattern.compile(PASSWORD_PATTERN);
			matcher = pattern.matcher(password);

			return matcher.matches();
		} catch (Exception e)
		{
			return false;
		}
	}

	public static boolean containsUnsafeChars(final String password)
	{
		boolean bContainsBadChar = false;

		bContainsBadChar = bContainsBadChar ? true : password.contains("--");
		bContainsBadChar = bContainsBadChar ? true : password.contains("\\");
		bContainsBadChar = bContainsBadChar ? true : password.contains("/");
		bContainsBadChar = bContainsBadChar ? true : password.contains(";");
		bContainsBadChar = bContainsBadChar ? true : password.contains("/*");
		bContainsBadChar = bContainsBadChar ? true : password.contains("xp_");

		bContainsBadChar = bContainsBadChar ? true : password.contains("'");
		bContainsBadChar = bContainsBadChar ? true : password.contains("\"");

		return bContainsBadChar;
	}

	/**
	 * Read back by getCurrencySymbol, which falls back to "$" when nothing is saved.
	 */
	public static void saveCurrencySymbol(String currencySymbol)
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(GrabPrefs.currentAirportCurrencySymbolKey, currencySymbol);

		editor.apply();
	}

	/**
	 * Overrides the production API base that getApiUrl returns; switchToMirror also writes through
	 * this method.
	 */
	public static void saveApiUrl(String apiUrl)
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(GrabPrefs.grabProdBaseUrlKey, apiUrl);

		editor.apply();
	}

	/**
	 * Sets the value getBaseUrl returns; once it is set, getBaseUrl no longer uses its
	 * airport-based fallback.
	 */
	public static void saveBaseUrl(String baseUrl)
	{
		SharedPreferences preferences1 = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor1 = preferences1.edit();

		editor1.putString(GrabPrefs.grabProdImageUrlKey, baseUrl);

		editor1.apply();
	}

	/**
	 * Staging counterpart of saveApiUrl, read by getStagingApiUrl.
	 */
	public static void saveStagingApiUrl(String apiUrl)
	{
		SharedPreferences preferences1 = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor1 = preferences1.edit();

		editor1.putString(GrabPrefs.grabStageBaseUrlKey, apiUrl);

		editor1.apply();
	}

	/**
	 * Staging counterpart of saveBaseUrl, read by getStagingBaseUrl.
	 */
	public static void saveStagingBaseUrl(String baseUrl)
	{
		SharedPreferences preferences1 = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor1 = preferences1.edit();

		editor1.putString(GrabPrefs.grabStageImageUrlKey, baseUrl);

		editor1.apply();
	}

	/** Base of the expense-report API (token calls and receipts), from the prefs. */
	public static String getExpenseUrl()
	{
		// When the key was never written, the fixed default is returned; nothing here saves it.
		return GrabPrefs.getDefaultPreferences().getString(GrabPrefs.expenseBaseUrlKey, "https://www.concursolutions.com/");
	}

	/**
	 * Reads the whole raw resource in one read sized by available(), decodes it with the platform
	 * default charset and parses it as an object. Any exception yields an empty JSONObject, which
	 * loadDeliveryAirports then returns as its last resort.
	 */
	public static JSONObject loadBundledDeliveryAirports()
	{
		JSONObject data = new JSONObject();
		try
		{
			// Load the bundled raw resource
			InputStream inputStream = StoreSdk.instance.getResources().openRawResource(
					AppResources.raw.initial_delivery_airports);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			String contents = new String(buffer);
			data = new JSONObject(contents);
		} catch (Exception e)
		{
		}

		return data;
	}

	/**
	 * Same raw-resource read as loadBundledDeliveryAirports, for the airline list that
	 * loadAirlines falls back to.
	 */
	public static JSONObject loadBundledAirlines()
	{
		JSONObject data = new JSONObject();
		try
		{
			// Load the bundled raw resource
			InputStream inputStream = StoreSdk.instance.getResources().openRawResource(
					AppResources.raw.flight_search_airlines);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			String contents = new String(buffer);
			data = new JSONObject(contents);
		} catch (Exception e)
		{
		}

		return data;
	}

	/**
	 * Returns milliseconds: saveRefreshInterval stores seconds times 1000, and a missing, zero or
	 * negative value becomes DEFAULT_INTERVAL_MS.
	 */
	public static int getRefreshInterval()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		int interval = preferences.getInt(GrabPrefs.grabClientLongTimeoutKey, 0);

		if (interval < 1)
			interval = DEFAULT_INTERVAL_MS;

		return interval;
	}

	/**
	 * Returns milliseconds. Zero (the default when unset) or a negative stored value becomes
	 * DEFAULT_TIMEOUT_MS, so callers always get at least 1 ms.
	 */
	public static int getTimeout()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		int timeout = preferences.getInt(GrabPrefs.grabClientTimeoutKey, 0);

		if (timeout < 1)
			timeout = DEFAULT_TIMEOUT_MS;

		return timeout;
	}

	public static String getCurrencySymbol()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		return preferences.getString(GrabPrefs.currentAirportCurrencySymbolKey, "$");
	}

	/**
	 * Unlike the other URL getters, this one writes the default back when the stored value is
	 * empty, so later reads find it in preferences.
	 */
	public static String getApiUrl()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		String apiUrl = preferences.getString(GrabPrefs.grabProdBaseUrlKey, "");

		if (apiUrl == null || StringUtils.isEmpty(apiUrl))
		{
			apiUrl = "https://prod.example/api/";
			saveApiUrl(apiUrl);
		}

		return apiUrl;
	}

	/**
	 * With no stored value, picks a regional default from the current airport ident saved by
	 * saveLocation. "LHR", in any case, gets the EU host; every other ident, including an unset
	 * one, gets the other host. This fallback is not saved, so it follows the current airport on
	 * each call.
	 */
	public static String getBaseUrl()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		String baseUrl = preferences.getString(GrabPrefs.grabProdImageUrlKey, "");

		if (baseUrl == null || StringUtils.isEmpty(baseUrl))
		{
			String airport =
					preferences.getString(GrabPrefs.currentAirportIdentKey, "");

			if (airport.equalsIgnoreCase("LHR"))
			{
				baseUrl = "https://prod-eu.example/";
			} else
			{
				baseUrl = "https://prod.example/";
			}
		}

		return baseUrl;
	}

	/**
	 * Defaults to true when saveFlag has never run.
	 */
	public static Boolean getFlag()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		return preferences.getBoolean(GrabPrefs.sslPinningFlagKey, true);
	}

	/**
	 * Falls back to a fixed staging address without saving it, unlike getApiUrl.
	 */
	public static String getStagingApiUrl()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		String apiUrl = preferences.getString(GrabPrefs.grabStageBaseUrlKey, "");

		if (apiUrl == null || StringUtils.isEmpty(apiUrl))
		{
			apiUrl = "https://stage.example/api/";
		}

		return apiUrl;
	}

	/**
	 * Falls back to a fixed staging address without saving it.
	 */
	public static String getStagingBaseUrl()
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		String baseUrl = preferences.getString(GrabPrefs.grabStageImageUrlKey, "");

		if (baseUrl == null || StringUtils.isEmpty(baseUrl))
		{
			baseUrl = "https://stage.example/";
		}

		return baseUrl;
	}

	/**
	 * Sets mirrorEnabled and overwrites the stored production API base, so every later getApiUrl
	 * returns the mirror address until saveApiUrl is called again. The image base returned by
	 * getBaseUrl is left unchanged.
	 */
	public static void switchToMirror()
	{
		mirrorEnabled = true;

		saveApiUrl("https://mirror.example/api/");
	}

	/**
	 * Collects waypoints typed GATE, ignoring case, from all terminals, then orders them by
	 * waypointDescription with a selection sort on a copy. Each pass finds the smallest remaining
	 * description, case-insensitively, appends that object and removes it from the copy. For
	 * descriptions "B2", "a1" and "C3" the output is a1, B2, C3.
	 */
	public static JSONArray getSortedGates(JSONObject airportData)
	{
		JSONArray gateWaypoints = new JSONArray();

		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					if (waypoints.getJSONObject(j).getString("waypointTypeDescription")
							.compareToIgnoreCase("GATE") == 0)
					{
						gateWaypoints.put(waypoints.getJSONObject(j));
					}
				}
			}

			JSONArray sortedGates = new JSONArray();
			// The copy is parsed from the text form, so removing from it leaves gateWaypoints
			// intact both as the loop bound and as the fallback return value.
			JSONArray tempArray = new JSONArray(gateWaypoints.toString());
			int idx = 0;
			String minValue;

			for (int i = 0; i < gateWaypoints.length(); i++)
			{
				minValue = "zzzzz";

				for (int j = 0; j < tempArray.length(); j++)
				{
					int compareResult =
							tempArray.getJSONObject(j).getString("waypointDescription")
									.compareToIgnoreCase(minValue);

					if (compareResult < 0)
					{
						minValue =
								tempArray.getJSONObject(j).getString("waypointDescription");
						idx = j;
					}
				}

				sortedGates.put(tempArray.getJSONObject(idx));
				tempArray.remove(idx);

				// Stops once the copy is empty; with no gates the outer loop never runs and an
				// empty array is returned.
				if (tempArray.length() == 0)
					break;
			}

			return sortedGates;
		} catch (JSONException e)
		{
		}

		// Reached only when a JSONException interrupts the walk or the sort; returns the gates
		// collected so far, in source order.
		return gateWaypoints;
	}

	/**
	 * Seconds in, milliseconds stored, matching getRefreshInterval; saveRefreshInterval(60) stores
	 * 60000.
	 */
	public static void saveRefreshInterval(int interval)
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(GrabPrefs.grabClientLongTimeoutKey, interval * 1000);

		editor.apply();
	}

	/**
	 * Uses the platform's Patterns.PHONE. Null is rejected before matching because matcher cannot
	 * take a null input.
	 */
	public static boolean isPhoneNumber(CharSequence target)
	{
		if (target == null)
		{
			return false;
		} else
		{
			return Patterns.PHONE.matcher(target).matches();
		}
	}

	/**
	 * Reads the cached download from app-private storage. A missing file gives an empty string,
	 * whose parse throws and leaves data empty; that case, and an absent or empty "airports"
	 * array, both switch to the bundled copy. The result is therefore the last successful
	 * downloadAirports output or, failing that, the packaged list.
	 */
	public static JSONObject loadDeliveryAirports()
	{
		JSONObject data = new JSONObject();

		try
		{
			data = new JSONObject(readFileContents(StoreSdk.instance.context, "delivery_airports.json"));
		} catch (final JSONException e)
		{
		}

		if (data == null ||
				data.optJSONArray("airports") == null ||
				data.optJSONArray("airports").length() < 1)
		{
			// Fall back to the bundled delivery airports.
			data = loadBundledDeliveryAirports();
		}

		return data;
	}

	/**
	 * Same cache-then-bundle rule as loadDeliveryAirports, keyed on a non-empty "airlines" array
	 * in grab_airlines.json, the file downloadAirlines writes.
	 */
	public static JSONObject loadAirlines()
	{
		JSONObject data = new JSONObject();

		try
		{
			data = new JSONObject(readFileContents(StoreSdk.instance.context, "grab_airlines.json"));
		} catch (final JSONException e)
		{
		}

		if (data == null ||
				data.optJSONArray("airlines") == null ||
				data.optJSONArray("airlines").length() < 1)
		{
			// Fall back to the bundled airlines.
			data = loadBundledAirlines();
		}

		return data;
	}

	/**
	 * Returns a fixed server root used by loadMenuImage; it reads neither preferences nor
	 * mirrorEnabled.
	 */
	public static String getServerBaseUrl()
	{
		StringUtils.isEmpty("");
		String servers = "";

		servers = "http://203.0.113.10/";

		return servers;
	}

	/**
	 * Parses the bundled raw resource as a top-level JSON array rather than an object; any read or
	 * parse failure yields an empty array.
	 */
	public static JSONArray loadInitialAirports()
	{
		JSONArray data = new JSONArray();
		try
		{
			// Load the bundled raw resource
			InputStream inputStream = StoreSdk.instance.getResources().openRawResource(
					AppResources.raw.initial_grab_airports);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			String contents = new String(buffer);
			data = new JSONArray(contents);
		} catch (Exception e)
		{
		}

		return data;
	}

	/**
	 * Same array-valued raw-resource read as loadInitialAirports, for the terminal list.
	 */
	public static JSONArray loadInitialAirportTerminals()
	{
		JSONArray data = new JSONArray();
		try
		{
			// Load the bundled raw resource
			InputStream inputStream = StoreSdk.instance.getResources().openRawResource(
					AppResources.raw.initial_airport_terminals);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			String contents = new String(buffer);
			data = new JSONArray(contents);
		} catch (Exception e)
		{
		}

		return data;
	}

	/**
	 * Checks only GATE waypoints, looking for "TERMINAL" or "CONCOURSE" in their uppercased
	 * descriptions. The break leaves only the current terminal's loop, so a later terminal with a
	 * matching gate replaces the value. For example, if the last terminal's first matching gate is
	 * "Concourse B Gate 4", the result is "CONCOURSE". With no such gate, or on malformed JSON,
	 * the result is "TERMINAL".
	 */
	public static String getTerminalType(JSONObject airportData)
	{
		String terminalType = "TERMINAL";

		try
		{

			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					if (waypoints.getJSONObject(j).getString("waypointTypeDescription").compareToIgnoreCase("GATE") == 0 ||
							waypoints.getJSONObject(j).getString("waypointTypeDescription").compareToIgnoreCase("STORE") == 0)
					{
						if (waypoints.getJSONObject(j).getString("waypointTypeDescription").compareToIgnoreCase("GATE") == 0)
						{
							String waypoinyDescription = waypoints.getJSONObject(j).getString("waypointDescription");

							if (waypoinyDescription.toUpperCase().contains("TERMINAL"))
							{
								terminalType = "TERMINAL";
								break;
							} else if (waypoinyDescription.toUpperCase().contains("CONCOURSE"))
							{
								terminalType = "CONCOURSE";
								break;
							}
						}
					}
				}
			}
		} catch (final JSONException e)
		{
		}

		return terminalType;
	}

	/**
	 * Same collect-then-selection-sort pattern as getSortedGates, keeping waypoints typed LOBBY,
	 * SECURITY or BAGGAGE (ignoring case) and ordering them by waypointDescription. A
	 * JSONException returns the unsorted matches collected so far.
	 */
	public static JSONArray getLobbySecurityBaggageWaypoints(JSONObject airportData)
	{
		JSONArray stageWaypoints = new JSONArray();

		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					if (waypoints.getJSONObject(j).getString("waypointTypeDescription").compareToIgnoreCase("LOBBY") == 0 ||
							waypoints.getJSONObject(j).getString("waypointTypeDescription").compareToIgnoreCase("SECURITY") == 0 ||
							waypoints.getJSONObject(j).getString("waypointTypeDescription").compareToIgnoreCase("BAGGAGE") == 0)
					{
						stageWaypoints.put(waypoints.getJSONObject(j));
					}
				}
			}

			JSONArray sortedStageWaypoints = new JSONArray();
			JSONArray tempArray = new JSONArray(stageWaypoints.toString());
			int idx = 0;
			String minValue;

			for (int i = 0; i < stageWaypoints.length(); i++)
			{
				minValue = "zzzzz";
				for (int j = 0; j < tempArray.length(); j++)
				{
					int compareResult =
							tempArray.getJSONObject(j).getString("waypointDescription")
									.compareToIgnoreCase(minValue);

					if (compareResult < 0)
					{
						minValue =
								tempArray.getJSONObject(j).getString("waypointDescription");
						idx = j;
					}
				}

				sortedStageWaypoints.put(tempArray.getJSONObject(idx));
				tempArray.remove(idx);

				if (tempArray.length() == 0)
					break;
			}

			return sortedStageWaypoints;
		} catch (JSONException e)
		{
		}

		return stageWaypoints;
	}

	/**
	 * Uses the platform's Patterns.EMAIL_ADDRESS; null is rejected first because matcher cannot
	 * take it.
	 */
	public static boolean isEmailAddress(CharSequence target)
	{
		if (target == null)
		{
			return false;
		} else
		{
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Returns the locally cached airports at once, possibly the bundled list, and starts an
	 * asynchronous refresh with no callback. The refresh only rewrites the cache file, so its data
	 * appears on the next call, not in this return value. Returns null when "airports" is missing.
	 */
	public static JSONArray syncAirports()
	{
		JSONObject localData = loadDeliveryAirports();

		downloadAirports(null, localData.optInt("version", 0));

		return localData.optJSONArray("airports");
	}

	/**
	 * Shows a dialog whose single Ok button only dismisses it. The context must be able to show a
	 * window, such as an Activity.
	 */
	public static void showAlert(String message, Context context)
	{
		new AlertDialog.Builder(context).setTitle("Airport Orders")
				.setMessage(message)
				.setPositiveButton("Ok", null)
				.show();
	}

	/**
	 * Linear search by airportIdent, ignoring case. Returns the first match, or null when nothing
	 * matches or a malformed entry comes before the match.
	 */
	public static JSONObject findAirportByIdent(JSONArray airports,
			String airportIdentifier)
	{
		JSONObject foundAirport = null;

		try
		{
			for (int i = 0; i < airports.length(); i++)
			{
				if (airports.getJSONObject(i)
						.getString("airportIdent")
						.equalsIgnoreCase(airportIdentifier))
				{
					// Found it
					foundAirport = airports.getJSONObject(i);
					break;
				}
			}
		} catch (JSONException e)
		{
		}

		return foundAirport;
	}

	/**
	 * Builds a sectioned list. For each journey location under mapCoordinates.dictJourney, it
	 * picks the nearest category store, skips it if an entry with the same waypointDescription is
	 * already listed, and wraps it with its terminal, its nearest gate and a hidden flag of "NO".
	 * It then appends entries from getNearbyStores that are not already listed. Any JSONException
	 * ends the work and returns what was built so far, possibly empty.
	 */
	public static JSONArray getOffPathStores(JSONObject airportData, String categoryType,
			Context context)
	{
		JSONArray offPathStores = new JSONArray();

		try
		{
			// Get all stores
			JSONArray stores = getStoresByCategory(airportData, categoryType);
			JSONArray tempStores = new JSONArray(stores.toString());
			int closest = 0;
			float lowest = 1000000000;

			JSONObject dictJourney = airportData.getJSONObject("mapCoordinates")
					.getJSONObject("dictJourney");

			JSONArray segmentWaypoints = dictJourney.getJSONArray("journeyLocations");

			Location pointA = new Location("");
			Location pointB = new Location("");
			boolean isEmpty = true;

			for (int i = 0; i < segmentWaypoints.length(); i++)
			{
				pointA.setLatitude(Double.parseDouble(
						segmentWaypoints.getJSONObject(i)
								.getString("waypointLatitude")));
				pointA.setLongitude(Double.parseDouble(
						segmentWaypoints.getJSONObject(i)
								.getString("waypointLongitude")));

				for (int j = 0; j < stores.length(); j++)
				{
					pointB.setLatitude(Double.parseDouble(
							stores.getJSONObject(j)
									.getString("waypointLatitude")));
					pointB.setLongitude(Double.parseDouble(
							stores.getJSONObject(j)
									.getString("waypointLongitude")));

					// See if this is the closest
					float distance = pointA.distanceTo(pointB);
					if (distance < lowest)
					{
						closest = j;
						lowest = distance;
					}
				}

				// Check whether this store is already in the list
				boolean alreadyThere = false;

				for (int j = 0; j < offPathStores.length(); j++)
				{
					if (stores.getJSONObject(closest).getString("waypointDescription")
							.equalsIgnoreCase(
									offPathStores.getJSONObject(j)
											.getString("waypointDescription")))
					{
						alreadyThere = true;
						break;
					}
				}

				if (!alreadyThere)
				{
					// check category type
					JSONObject store1 = stores.getJSONObject(closest);

					// Compares against the text form of the category's categoryType object, so
					// only a store whose type matches is wrapped.
					if (categoryType.equalsIgnoreCase(store1.getJSONObject("category")
							.getJSONObject("categoryType").toString()))
					{    // Lets add the store to list
						String latitude = store1.getString("waypointLatitude");
						String longitude = store1.getString("waypointLongitude");

						String terminal = findNearestGate(airportData,
								Float.parseFloat(latitude),
								Float.parseFloat(longitude));
						// Strip the terminal prefix from the gate name
						String[] separate;
						// Splitting on "TERMINAL " keeps the text after it: a gate named "TERMINAL
						// 3 GATE 12" becomes "3 GATE 12", and a name without the prefix is kept
						// whole.
						separate = terminal.split("TERMINAL ");
						if (separate.length > 1)
						{
							terminal = separate[1];
						}

						if (isEmpty)
						{
							isEmpty = false;
						}

						final String terminalDescription =
								tempStores.getJSONObject(closest).getString("terminalDescription");
						tempStores.getJSONObject(closest).getString("terminalID");

						JSONObject newObject = new JSONObject();

						// For building the sections
						newObject.put("terminalDescription", terminalDescription);
						newObject.put("hidden", "NO");

						// Type of Object
						newObject.put("objectType", "store");

						// Actual Data
						newObject.put("object", tempStores.getJSONObject(closest));

						newObject.put("nearestGate", terminal);

						offPathStores.put(newObject);
					}
				}
			}

			// Add the other stores
			JSONArray allStores = getNearbyStores(airportData, categoryType, context);
			int toggle = -1;

			for (int i = 0; i < allStores.length(); i++)
			{
				boolean exists = false;
				for (int j = 0; j < offPathStores.length(); j++)
				{
					if (allStores.getJSONObject(i)
							.getString("waypointDescription")
							.equalsIgnoreCase(offPathStores.getJSONObject(j).getJSONObject("object")
									.getString("waypointDescription")))
					{
						exists = true;
						break;
					}
				}

				// This store did not exist in the off path list so add it
				if (!exists)
				{
					// The first store not already listed is replaced in allStores by a header
					// object titled "Off Of Your Path", and later ones by headers with an empty
					// title. toggle becomes 1 after the first, and the replacing header is what
					// gets appended.
					if (toggle == -1)
					{
						JSONObject newObject = new JSONObject();
						newObject.put("headerTitle", "Off Of Your Path");
						allStores.put(i, newObject);
					} else
					{
						JSONObject newObject = new JSONObject();
						newObject.put("headerTitle", "");
						allStores.put(i, newObject);
					}

					toggle = 1;

					offPathStores.put(allStores.get(i));
				}
			}
		} catch (JSONException e)
		{
		}

		return offPathStores;
	}

	/**
	 * Runs the radius search with -1; no distance is below that, so withinGeofenceRadius is always
	 * false in the result.
	 */
	public static JSONObject findNearestAirport(JSONArray airports, double latitude,
			double longitude)
	{
		return findNearestAirportWithinRadius(airports, latitude, longitude, -1);
	}

	/**
	 * Linear scan that measures meters with Location.distanceBetween and always picks the nearest
	 * airport, whatever the radius. Any airport nearer than one inside the radius is also inside
	 * it, so the flag ends true exactly when the nearest airport is closer than maxRadiusMeters.
	 * The flag is put into the element of the caller's array itself. An empty list makes
	 * getJSONObject(0) throw, which returns an empty object with no flag.
	 */
	public static JSONObject findNearestAirportWithinRadius(JSONArray airports,
			double latitude, double longitude, float maxRadiusMeters)
	{
		JSONObject nearestAirport = new JSONObject();

		try
		{
			LatLng currentLocation = new LatLng(latitude, longitude);

			// Any distance on Earth is far below this starting value, so the first airport always
			// becomes the candidate.
			double lowestDistance = 1215752192;
			int airportIndex = 0;
			boolean withinGeofence = false;

			for (int i = 0; i < airports.length(); i++)
			{
				// Create a location object
				LatLng airportLocation = new LatLng(
						Double.parseDouble(airports.getJSONObject(i)
								.getString("airportLatitude")),
						Double.parseDouble(airports.getJSONObject(i)
								.getString("airportLongitude")));

				// Calculate distance in meters
				float[] results = new float[1];
				Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
						airportLocation.latitude, airportLocation.longitude, results);
				double distanceMeters = results[0];

				// Is this the closest one so far
				if (distanceMeters < lowestDistance)
				{
					// Check to see if this is within our defined distance
					if (distanceMeters < maxRadiusMeters)
					{
						withinGeofence = true;
						airportIndex = i;
						lowestDistance = distanceMeters;
					} else
					{
						airportIndex = i;
						lowestDistance = distanceMeters;
					}
				}
			}

			nearestAirport = airports.getJSONObject(airportIndex);
			nearestAirport.put("withinGeofenceRadius", withinGeofence);
		} catch (JSONException e)
		{
			// Just return the empty object.
		}

		return nearestAirport;
	}

	/**
	 * Fetches from getServerBaseUrl() plus "MenuImages/". purchaseMenuItemId only names the
	 * Drawable's source and is not part of the URL. The network call runs on the calling thread,
	 * which Android rejects on the main thread; that failure, and any other, returns null.
	 */
	public static Drawable loadMenuImage(String purchaseMenuItemId)
	{
		try
		{
			String imageUrl =
					String.format("%sMenuImages/", getServerBaseUrl());
			InputStream is = (InputStream) new URL(imageUrl).getContent();
			Drawable d = Drawable.createFromStream(is, purchaseMenuItemId);
			return d;
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6371 km, returned in kilometers,
	 * unlike the Location-based helpers, which use meters. Two points one degree of latitude apart
	 * on the same meridian give about 111.2 km.
	 */
	public static double calculateDistance(LatLng source, LatLng destination)
	{
		final int radius = 6371;// radius of earth in Km

		double lat1 = source.latitude;
		double lat2 = destination.latitude;
		double lon1 = source.longitude;
		double lon2 = destination.longitude;
		double dLat = toRadians((lat2 - lat1));
		double dLon = toRadians((lon2 - lon1));

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
				Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
						Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = radius * c;

		return d;
	}

	/**
	 * Fetches the airline list asynchronously. On success the raw text is written to
	 * grab_airlines.json before onSuccess, so loadAirlines sees it from then on. On failure
	 * onError gets the exception's localized message. callback may be null.
	 */
	public static void downloadAirlines(final ResultCallback callback)
	{
		final AirlineRequest request = new AirlineRequest();

		request.fetch(null, false,
				new Callback<Result<JSONObject>>()
				{
					@Override
					public void accept(final Result<JSONObject> result)
					{
						if (result.exception == null)
						{
							writeFile(StoreSdk.instance.context, result.message, "grab_airlines.json");

							if (callback != null)
							{
								callback.onSuccess(result.message);
							}
						} else
						{
							if (callback != null)
							{
								callback.onError(result.exception.getLocalizedMessage());
							}
						}
					}
				});
	}

	/**
	 * Returns the description of the GATE waypoint nearest the given point, measured in meters
	 * with Location.distanceTo. The type match here is exact and case-sensitive, unlike the other
	 * scans. Only a strictly smaller distance replaces the pick, so the first gate found wins
	 * ties. Returns an empty string when no gate exists; if a JSONException stops the scan, the
	 * best gate seen so far is returned.
	 */
	public static String findNearestGate(JSONObject airportData, float latitude,
			float longitude)
	{
		String nearestGate = "";
		float lowest = 1000000000;

		// Setup the target point
		Location pointA = new Location("");
		pointA.setLatitude(latitude);
		pointA.setLongitude(longitude);
		Location pointB = new Location("");

		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					if (waypoints.getJSONObject(j).getString("waypointTypeDescription").equals(
							"GATE"))
					{
						// Set the target gate location
						pointB.setLatitude(
								Float.parseFloat(waypoints.getJSONObject(j)
										.getString("waypointLatitude")));
						pointB.setLongitude(
								Float.parseFloat(waypoints.getJSONObject(j)
										.getString("waypointLongitude")));

						// See if this is the closest
						float distance = pointB.distanceTo(pointA);
						if (distance < lowest)
						{
							nearestGate = waypoints.getJSONObject(j)
									.getString("waypointDescription");
							lowest = distance;
						}
					}
				}
			}
		} catch (JSONException e)
		{
		}

		return nearestGate;
	}

	/**
	 * Same as getFilteredStores with both filters set to "Show All".
	 */
	public static JSONArray getStoresByCategory(JSONObject airportData,
			String categoryType)
	{
		return getFilteredStores(airportData, categoryType, "Show All", "Show All");
	}

	/**
	 * Returns wrapper objects for store waypoints of one category type. Each holds
	 * terminalDescription, terminalID, hidden, objectType, the waypoint under "object", its
	 * nearest gate and the store's nearGate value. Blank filters become "Show All". A terminal
	 * passes when the terminal filter text contains its terminalDescription, ignoring case, so
	 * "Terminal A, Terminal B" admits both. A store passes when its first category has the
	 * requested categoryType and that category's categoryDescription appears inside the category
	 * filter.
	 */
	public static JSONArray getFilteredStores(JSONObject airportData, String categoryType,
			String categoryFilter, String terminalFilter)
	{
		ArrayList<JSONObject> stores = new ArrayList<JSONObject>();
		JSONObject store;

		// Check the category type filter
		if (StringUtils.isEmpty(categoryFilter))
		{
			categoryFilter = "Show All";
		}

		// Check for null terminal filter
		if (StringUtils.isEmpty(terminalFilter))
		{
			terminalFilter = "Show All";
		}

		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				if (terminalFilter.equals("Show All") || terminalFilter.toLowerCase().contains(
						((JSONObject) terminals.get(i)).getString("terminalDescription").toLowerCase()))
				{
					JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
					JSONObject waypoint;
					String waypointTypeDescription;

					for (int j = 0; j < waypoints.length(); j++)
					{
						waypoint = waypoints.getJSONObject(j);
						waypointTypeDescription =
								waypoint.getString("waypointTypeDescription");

						if (waypointTypeDescription.equalsIgnoreCase("store"))
						{
							// Only the first entry of store.categories is compared, so a store is
							// listed under its first category alone.
							if (categoryType.compareToIgnoreCase(
									waypoint.getJSONObject("store")
											.getJSONArray("categories").getJSONObject(0)
											.getString("categoryType")) == 0)
							{
								if (categoryFilter.toLowerCase().contains(waypoint
										.getJSONObject("store").getJSONArray("categories")
										.getJSONObject(0).getString("categoryDescription")
										.toLowerCase()) ||
										categoryFilter.equalsIgnoreCase("Show All"))
								{
									// Lets add the store to list
									String latitude = waypoint.getString("waypointLatitude");
									String longitude =
											waypoint.getString("waypointLongitude");

									String nearestGate = findNearestGate(airportData,
											Float.parseFloat(latitude),
											Float.parseFloat(longitude));
									JSONObject storeObject = waypoint.getJSONObject("store");
									String gateType = storeObject.getString("nearGate");

									// Remove excess text on nearest gate
									String[] separate = nearestGate.split("TERMINAL ");
									if (separate.length > 1)
									{
										nearestGate = separate[1];
									}

									final String terminalDescription =
											waypoint.getString("terminalDescription");
									final String terminalId =
											waypoint.getString("terminalID");

									// For building the sections
									store = new JSONObject();
									store.put("terminalDescription", terminalDescription);
									store.put("terminalID", terminalId);
									store.put("hidden", "NO");
									// Type of Object
									store.put("objectType", "store");
									// Actual Data
									store.put("object", waypoint);
									store.put("nearestGate", nearestGate);
									store.put("nearGate", gateType);

									stores.add(store);
								}
							}
						}
					}
				}
			}

			// Sort stores with menu items first, then by store name
			Collections.sort(stores, new Comparator<JSONObject>()
			{
				// Stores with a positive storeMenuItemsCount sort before those without; within
				// each group, storeName decides, ignoring case. If either object lacks these
				// fields the comparator answers -1.
				@Override
				public int compare(JSONObject a, JSONObject b)
				{
					try
					{
						JSONObject obj1 = a.getJSONObject("object").getJSONObject("store");
						JSONObject obj2 = b.getJSONObject("object").getJSONObject("store");

						boolean hasMenuItems1 = obj1.getInt("storeMenuItemsCount") > 0;
						boolean hasMenuItems2 = obj2.getInt("storeMenuItemsCount") > 0;

						if (hasMenuItems1 && hasMenuItems2 || !hasMenuItems1 && !hasMenuItems2)
						{
							String str1 = obj1.getString("storeName");
							String str2 = obj2.getString("storeName");

							int sort = str1.compareToIgnoreCase(str2);

							return sort;
						} else if (hasMenuItems1)
						{
							return -1;
						} else if (hasMenuItems2)
						{
							return 1;
						}

						return -1;
					} catch (Exception e)
					{
						return -1;

					}
				}
			});
		} catch (Exception e)
		{
		}

		// An exception during the walk skips the sort and returns the stores gathered up to that
		// point.
		return new JSONArray(stores);
	}

	/**
	 * Takes storeWaypointsByGeo and visits the stores in storeName order, using a selection pass
	 * on a copy. It keeps the names whose store.category.categoryType equals categoryType,
	 * ignoring case, and drops case-insensitive duplicates. Names "cafe", "Cafe" and "Bar" of the
	 * right type give "Bar" plus one spelling of cafe. On a JSONException it returns the raw
	 * storeWaypointsByGeo array, or an empty array if that key is missing, instead of names.
	 */
	public static JSONArray getStoreNamesByCategory(JSONObject airportData,
			String categoryType)
	{
		JSONArray filteredStores;
		JSONArray storeNames;
		JSONArray allStores = new JSONArray();

		try
		{
			allStores = airportData.getJSONArray("storeWaypointsByGeo");
			storeNames = new JSONArray();
			filteredStores = new JSONArray(allStores.toString());
			int idx = 0;
			String minValue;

			for (int i = 0; i < allStores.length(); i++)
			{
				minValue = "zzzzz";
				for (int j = 0; j < filteredStores.length(); j++)
				{
					int compareResult =
							filteredStores.getJSONObject(j).getJSONObject("store")
									.getString("storeName").compareToIgnoreCase(minValue);
					if (compareResult < 0)
					{
						minValue = filteredStores.getJSONObject(j).getJSONObject("store")
								.getString("storeName");
						idx = j;
					}
				}
				JSONObject filteredStore = filteredStores.getJSONObject(idx);

				String storeName =
						filteredStore.getJSONObject("store").getString("storeName");

				int categoryCompare = categoryType.compareToIgnoreCase(
						filteredStore.getJSONObject("store").getJSONObject("category")
								.getString("categoryType"));

				if (categoryCompare == 0)
				{
					// Check for dups
					boolean foundDup = false;

					for (int k = 0; k < storeNames.length(); k++)
					{
						if (storeName.compareToIgnoreCase(storeNames.getString(k)) == 0)
						{
							foundDup = true;
							break;
						}
					}

					if (!foundDup)
					{
						storeNames.put(storeName);
					}
				}

				filteredStores.remove(idx);

				if (filteredStores.length() == 0)
					break;
			}
		} catch (JSONException e)
		{
			storeNames = allStores;
		}

		return storeNames;
	}

	/**
	 * Reads a file from app-private storage line by line and joins the lines without separators,
	 * which keeps JSON valid. A missing file or read error gives an empty string, never null.
	 */
	public static String readFileContents(Context context, String filename)
	{
		String ret = "";

		try
		{
			InputStream inputStream = context.openFileInput(filename);

			if (inputStream != null)
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null)
				{
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (IOException e)
		{
		}

		return ret;
	}

	/**
	 * True when some waypoint with a different waypointID carries the same storeID, both compared
	 * ignoring case. Every waypoint is read as a store, so reaching one without a "store" object
	 * throws, and the method then returns false.
	 */
	public static boolean hasDuplicateStore(JSONObject airportData, String storeId,
			String waypointId)
	{
		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					if (waypoints.getJSONObject(j).getJSONObject("store").getString("storeID")
							.equalsIgnoreCase(storeId) &&
							!waypoints.getJSONObject(j).getString("waypointID")
									.equalsIgnoreCase(waypointId))
					{
						return true;
					}
				}
			}
		} catch (JSONException e)
		{
		}

		return false;
	}

	/**
	 * Joins the web base and the name with "MenuImages/" between them: for a base ending in "/"
	 * and the name "x.png", the result is that base followed by "MenuImages/x.png". Any exception
	 * returns null.
	 */
	public static String getMenuImageUrl(String imageName)
	{
		try
		{
			return String.format("%sMenuImages/%s", WebServiceRequest.getWebUrl(), imageName);
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Callback-reporting form of the refresh that syncAirports starts. loadDeliveryAirports runs
	 * first and reads storage on the calling thread.
	 */
	public static void downloadDeliveryAirports(final ResultCallback callback)
	{
		// Pass the local version along
		JSONObject localData = loadDeliveryAirports();

		downloadAirports(callback, localData.optInt("version", 0));
	}

	/**
	 * Reads the user's position from the private "geo" file (keys latitude and longitude). It then
	 * repeatedly takes the remaining store nearest that point from a copy of storeWaypointsByGeo,
	 * wraps those of the requested category as getOffPathStores does, and removes each pick from
	 * the copy, producing a nearest-first list. If the file is missing, a key is absent or any
	 * lookup fails, the raw storeWaypointsByGeo array, or an empty one, is returned.
	 */
	public static JSONArray getNearbyStores(JSONObject airportData, String categoryType,
			Context context)
	{
		JSONObject store = new JSONObject();
		JSONArray allStores = new JSONArray();

		try
		{
			allStores = airportData.getJSONArray("storeWaypointsByGeo");
			JSONArray filteredStores = new JSONArray(allStores.toString());
			float lowest = 1000000000;
			int nearestStore = 0;

			JSONObject dictJourney = new JSONObject(readFileContents(context, "geo"));

			Location pointB = new Location("");
			Location pointA = new Location("");

			// Setup the target point
			pointA.setLatitude(Double.parseDouble(dictJourney.getString("latitude")));
			pointA.setLongitude(Double.parseDouble(dictJourney.getString("longitude")));

			JSONArray nearGates = new JSONArray();
			boolean isEmpty = true;

			for (int j = 0; j < allStores.length(); j++)
			{
				// Reset on every pass so that each pass finds the nearest of the stores that
				// remain.
				lowest = 1000000000;

				for (int i = 0; i < allStores.length(); i++)
				{
					// Set the target gate location
					pointB.setLatitude(Double.parseDouble(
							filteredStores.getJSONObject(i).getString("waypointLatitude")));
					pointB.setLongitude(Double.parseDouble(
							filteredStores.getJSONObject(i).getString("waypointLongitude")));

					// See if this is the closest
					float distance = pointA.distanceTo(pointB);
					if (distance < lowest)
					{
						nearestStore = i;
						lowest = distance;
					}
				}

				store = allStores.getJSONObject(nearestStore);
				store = allStores.getJSONObject(nearestStore);

				if (categoryType.equalsIgnoreCase(
						store.getJSONObject("store").getJSONObject("category")
								.getString("categoryType")))
				{    // Lets add the store to list
					String latitude = store.getString("waypointLatitude");
					String longitude = store.getString("waypointLongitude");

					String terminal = findNearestGate(airportData,
							Float.parseFloat(latitude),
							Float.parseFloat(longitude));

					// Remove excess text on nearest gate
					String[] separate;
					separate = terminal.split("TERMINAL ");
					if (separate.length > 1)
					{
						terminal = separate[1];
					}

					if (isEmpty)
					{
						isEmpty = false;
					}

					final String terminalDescription =
							filteredStores.getJSONObject(nearestStore)
									.getString("terminalDescription");
					filteredStores.getJSONObject(nearestStore).getString("terminalID");

					JSONObject newObject = new JSONObject();

					// For building the sections
					newObject.put("terminalDescription", terminalDescription);
					newObject.put("hidden", "NO");

					// Type of Object
					newObject.put("objectType", "store");

					// Actual Data
					newObject.put("object", filteredStores.getJSONObject(nearestStore));

					newObject.put("nearestGate", terminal);

					nearGates.put(newObject);
				}

				// Removing the pick keeps it from winning the next pass.
				filteredStores.remove(nearestStore);
			}

			return nearGates;
		} catch (JSONException e)
		{
		}

		return allStores;
	}

	/**
	 * Two-pass reorder: stores whose name equals storeName, ignoring case, come first, then all
	 * others in getStoresByCategory order. For example, [A, B, C] with "b" gives [B, A, C]. On a
	 * JSONException the unordered list is returned.
	 */
	public static JSONArray prioritizeStore(String storeName, JSONObject airportData,
			String categoryType)
	{
		JSONArray allStores = getStoresByCategory(airportData, categoryType);
		JSONArray orderedStores = new JSONArray();

		try
		{
			for (int i = 0; i < allStores.length(); i++)
			{
				if (allStores.getJSONObject(i).getJSONObject("object").getJSONObject("store")
						.getString("storeName").compareToIgnoreCase(storeName) == 0)
				{
					orderedStores.put(allStores.getJSONObject(i));
				}
			}

			for (int i = 0; i < allStores.length(); i++)
			{
				if (allStores.getJSONObject(i).getJSONObject("object").getJSONObject("store")
						.getString("storeName").compareToIgnoreCase(storeName) != 0)
				{
					orderedStores.put(allStores.getJSONObject(i));
				}
			}

			return orderedStores;
		} catch (JSONException e)
		{
		}

		return allStores;
	}

	/**
	 * Runs two chained asynchronous requests: a version fetch, then the delivery-airport list,
	 * which is written to delivery_airports.json before onSuccess. If the version call fails,
	 * onError gets an empty message; if the second call fails, no callback fires at all.
	 */
	public static void downloadAirports(final ResultCallback callback, int version)
	{
		final AirportRequest request = new AirportRequest();

		request.fetchVersion(null, false,
				new Callback<Result<JSONObject>>()
				{
					@Override
					public void accept(final Result<JSONObject> result)
					{
						if (result.exception == null)
						{
							result.data.optInt("value", 0);

							// Download the delivery airports
							request.fetchDeliveryAirports(null, false,
									new Callback<Result<JSONObject>>()
									{
										@Override
										public void accept(final Result<JSONObject> result1)
										{
											if (result1.exception == null)
											{
												writeFile(StoreSdk.instance.context, result1.message, "delivery_airports.json");

												if (callback != null)
												{
													callback.onSuccess(result1.message);
												}
											}
										}
									});

						} else if (callback != null)
						{
							callback.onError("");
						}
					}
				});
	}

	/**
	 * Degrees to radians; 180 becomes π.
	 */
	public static double toRadians(double x)
	{
		return x * (Math.PI / 180);
	}

	/**
	 * Uses 1609 meters per mile, so 2 miles give 3218.
	 */
	public static float milesToMeters(float miles)
	{
		return miles * 1609;
	}

	/**
	 * Fixed-host address builders: unlike getApiUrl and getBaseUrl, they ignore preferences and
	 * the mirror switch.
	 */
	public static String getAirlineImagesUrl()
	{
		return "http://203.0.113.20/AirlineImages/";
	}

	public static String getMenuImagesUrl()
	{
		return "http://203.0.113.20/MenuImages/Images/";
	}

	public static String getApiServerUrl()
	{
		return "http://203.0.113.20/api/";
	}

	public static String getMenuImageFolderUrl()
	{
		return "http://203.0.113.20/MenuImages/";
	}

	/**
	 * getFileStreamPath resolves the name under app-private files, the same place writeFile and
	 * readFileContents use.
	 */
	public static boolean fileExists(Context context, String filename)
	{
		File file = context.getFileStreamPath(filename);
		if (file == null || !file.exists())
		{
			return false;
		}
		return true;
	}

	/**
	 * MODE_PRIVATE replaces any existing file of that name. An IOException is swallowed, and the
	 * load methods fall back to the bundled copy when the file then fails to parse or lacks its
	 * list.
	 */
	public static void writeFile(Context context, String data, String filename)
	{
		try
		{
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput(filename, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e)
		{
			e.toString();
		}
	}

	/**
	 * Returns the cached airline array at once (null if the key is missing) and starts
	 * downloadAirlines. The downloaded result reaches callback and the cache file, not this return
	 * value.
	 */
	public static JSONArray getAirlines(final ResultCallback callback)
	{
		JSONObject localData = loadAirlines();

		downloadAirlines(callback);

		return localData.optJSONArray("airlines");
	}

	/**
	 * Writes the airport ident, the coordinates and the current time through one editor, so they
	 * land in a single apply; getBaseUrl reads the ident back to choose its regional fallback. A
	 * null latitude or longitude throws when it is unboxed.
	 */
	public static void saveLocation(String airportId, Double latitude, Double longitude)
	{
		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		GrabPrefs.putString(editor, GrabPrefs.currentAirportIdentKey, airportId);
		GrabPrefs.putDouble(editor, GrabPrefs.mostRecentLocationLatitudeKey, latitude.doubleValue());
		GrabPrefs.putDouble(editor, GrabPrefs.mostRecentLocationLongitudeKey, longitude.doubleValue());
		GrabPrefs.putDate(editor, GrabPrefs.mostRecentLocationTimestampKey, new Date());

		editor.apply();
	}

	/**
	 * parseDouble throws NumberFormatException on text that is not a number and
	 * NullPointerException on null, before anything is saved.
	 */
	public static void saveLocation(String airportId, String latitude, String longitude)
	{
		saveLocation(airportId, Double.valueOf(Double.parseDouble(latitude)),
				Double.valueOf(Double.parseDouble(longitude)));
	}

	/**
	 * 60L and 1000L force long arithmetic, so large offsets cannot overflow int. addMinutes(90, d)
	 * is d plus 5,400,000 ms, and a negative offset moves back in time.
	 */
	public static Date addMinutes(final int offsetInMinutes, final Date date)
	{
		long currentMillisSystem = date.getTime();

		// Add in the offset
		long newMillis = currentMillisSystem + (offsetInMinutes * 60L * 1000L);
		return new java.util.Date(newMillis);
	}

	public static String getAirlineImageUrl(String airlineCode)
	{
		try
		{
			// Same joining rule as getMenuImageUrl, with "AirlineImages/" between the web base and
			// the airline code; any exception returns null.
			return String.format("%sAirlineImages/%s", WebServiceRequest.getWebUrl(), airlineCode);
		} catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Load the poi map persisted in shared preferences as a serialized json string.
	 *
	 * @return The poi map as a HashMap of poiId and GrabPOI pairs, or null when none is stored.
	 */
	public static HashMap<String, GrabPOI> loadPoisFromPrefs()
	{
		HashMap<String, GrabPOI> poiMap;

		SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
		String poiJson = GrabPrefs.getString(preferences, GrabPrefs.poiDbKey);

		// Any non-empty text is passed to Gson, and text that is not a valid map makes fromJson
		// throw, which this method does not catch.
		if (!StringUtils.isEmpty(poiJson))
		{
			// The anonymous TypeToken subclass keeps the HashMap<String, GrabPOI> type argument at
			// run time, which Gson needs to build GrabPOI values instead of generic maps.
			Type type = new TypeToken<HashMap<String, GrabPOI>>()
			{
			}.getType();
			poiMap = new Gson().fromJson(poiJson, type);
		} else
		{
			poiMap = null;
		}

		return poiMap;
	}

	/**
	 * Build the poi map of stores with menu items and persist it in shared preferences.
	 *
	 * @param airportData json object with airport wayPoints data
	 *
	 * @return The poi map as a HashMap of poiId and GrabPOI pairs, or null on error.
	 */
	public static HashMap<String, GrabPOI> buildPoiMap(JSONObject airportData)
	{
		HashMap<String, GrabPOI> poiMap = new HashMap<>();

		try
		{
			JSONObject currentAirport = airportData.getJSONObject("currentAirport");
			JSONArray terminals = currentAirport.getJSONArray("terminals");

			for (int i = 0; i < terminals.length(); i++)
			{
				JSONArray waypoints = terminals.getJSONObject(i).getJSONArray("waypoints");
				for (int j = 0; j < waypoints.length(); j++)
				{
					JSONObject waypoint = waypoints.getJSONObject(j);
					// Waypoints without a store object count as zero items and are skipped. A
					// store lacking storeMenuItemsCount throws, which leads to the null result.
					int menuItemsCount = waypoint.has("store") ? waypoint.getJSONObject("store").getInt("storeMenuItemsCount") : 0;

					if (menuItemsCount > 0)
					{
						GrabPOI grabPoi = new GrabPOI();
						grabPoi.setButtonLabel("ORDER");
						grabPoi.setImageName("shop_icon");
						grabPoi.setName(waypoint.getJSONObject("store").getString("storeName"));
						grabPoi.setWaypointId(waypoint.getString("waypointID"));

						// Keyed by poiID, so when two qualifying waypoints share a poiID only the
						// later one is kept.
						poiMap.put(waypoint.getString("poiID"), grabPoi);
					}
				}
			}

			// Saved only when non-empty, so an airport with no orderable stores leaves the
			// previously stored map in place for loadPoisFromPrefs.
			if (!poiMap.isEmpty())
			{
				Type type = new TypeToken<HashMap<String, GrabPOI>>()
				{
				}.getType();
				String poiJson = new Gson().toJson(poiMap, type);

				SharedPreferences preferences = GrabPrefs.getDefaultPreferences();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(GrabPrefs.poiDbKey, poiJson);
				editor.apply();
			}
		} catch (final Exception ex)
		{
			// Any failure, whether in the walk or in saving, discards the partial map and returns
			// null; nothing is saved unless the whole walk succeeded.
			poiMap = null;
		}

		return poiMap;
	}
}
