/*
 * Wraps the cloud server's /v3 REST endpoints for registering cameras and devices, finding
 * firmware profiles and updates, reading client info and permissions, and getting tokens. The
 * network methods share state through the SharedPreferences passed in. authenticate stores the
 * access token under "astn", the refresh token under "rhtn" and the server-issued client id under
 * "ctid". The other methods read these to build a Bearer header and client URLs, so authenticate
 * has to succeed once before they can be authorized. Each of the six resource methods parses the
 * reply as JSON: on an error object with code 1020 it refreshes the token, on code 1030 it
 * re-authenticates, and then it repeats itself once with retry false so it cannot loop. Results
 * come back as a boolean, false when no JSON reply arrived or a recovery step failed, and through
 * caller-supplied HashMaps.
 */
package com.zenlavik.util;

import android.content.SharedPreferences;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and the server setting, so callers pass preferences and result maps
 * into every call instead of keeping an instance.
 */
public class CloudApiClient {
	/** The cloud server (auth, cameras, firmware profiles and updates); one setting, like the update server's. */
	public static String SERVER = "https://api.fusionnextinc.com";

	/**
	 * Posts the camera's details to /v3/cameras unless the identical details were already accepted
	 * for this client and hash. Returns true when skipped, on success, and also when the server
	 * reports an error that is not retried. Returns false only when no parsable reply came back or
	 * a refresh or re-authentication step failed.
	 */
	public static boolean createCamera(SharedPreferences preferences, String clientId, String packageName, String hash, String mac, String manufactuer, String model, String platform, String platformVer, String firmwareVer, String info, boolean retry) {
		boolean ret = true;
		// Both values come from what authenticate stored; the client id here is the server-issued
		// one, not the clientId argument, which is only forwarded to the recovery calls.
		String authTokenClt = preferences.getString("astn", null);
		String clientIdClt = preferences.getString("ctid", null);

		// Registration is skipped when the same info was already sent for this client
		String infoStr = mac + "_" + manufactuer + "_" + model + "_" + platform + "_" + platformVer + "_" + firmwareVer + "_" + info;
		// The cache key ties the sent details to the stored client id and hash, e.g. ctid "c1" and
		// hash "h" give "caio_c1_h", so a new client id from re-authentication forces a resend.
		String key = "caio_" + clientIdClt + "_" + hash;
		String infoStrClt = preferences.getString(key, "");
		// The "" default can never match, because infoStr always holds six underscores even when
		// every part is the string "null".
		if (!infoStrClt.equals(infoStr)) {
			URL url = null;
			try {
				url = new URL(SERVER + "/v3/cameras");
			}
			catch (Exception e) {}

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + authTokenClt);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Only non-null arguments go into the body, so a missing field is omitted rather than
			// sent as null.
			if (hash != null) {
				params.put("identifier", hash);
			}
			if (mac != null) {
				// The body carries the upper-cased MAC while infoStr keeps it as given, so the
				// cache compares the raw value.
				params.put("mac", mac.toUpperCase());
			}
			if (manufactuer != null) {
				params.put("manufacturer", manufactuer);
			}
			if (model != null) {
				params.put("model", model);
			}
			if (platform != null) {
				params.put("platform", platform);
			}
			if (platformVer != null) {
				params.put("platform_ver", platformVer);
			}
			if (firmwareVer != null) {
				params.put("firmware_ver", firmwareVer);
			}
			if (info != null) {
				params.put("info", info);
			}
			JSONObject jsonObj = null;
			try {
				// Any exception from the request or the JSON parse leaves jsonObj null, which is
				// reported below as a failure.
				String responseStr = HttpRequest.request(url, "POST", headers, params, 10000);
				if (responseStr != null) {
					jsonObj = new JSONObject(responseStr);
				}
			}
			catch (Exception e) {}
			if (jsonObj == null) {
				FNLog.s("FNServer", "create_camera fail");
				ret = false;
			}
			else {
				FNLog.s("FNServer", "create_camera response: " + jsonObj.toString());
				JSONObject errorObj = jsonObj.optJSONObject("error");
				if (errorObj != null) {
					// After a refresh, the request is repeated only if a new access token actually
					// arrived; a refresh that returns true without one leaves ret true and skips
					// the repeat.
					if (retry && errorObj.optInt("code", 0) == 1020) {
						HashMap<String, Object> refreshResponseTokens = new HashMap<String, Object>();
						ret = refreshAccessToken(preferences, clientId, packageName, refreshResponseTokens);
						if (ret && refreshResponseTokens.containsKey("astn")) {
							ret = createCamera(preferences, clientId, packageName, hash, mac, manufactuer, model, platform, platformVer, firmwareVer, info, false);
						}
					}
					else if (retry && errorObj.optInt("code", 0) == 1030) {
						HashMap<String, Object> authResponseTokens = new HashMap<String, Object>();
						// useCached false forces a fresh client_credentials request, so the repeat
						// picks up new tokens written to preferences.
						ret = authenticate(preferences, clientId, packageName, authResponseTokens, false);
						if (ret && authResponseTokens.containsKey("astn")) {
							ret = createCamera(preferences, clientId, packageName, hash, mac, manufactuer, model, platform, platformVer, firmwareVer, info, false);
						}
					}
				}
				else {
					// The details are cached only after an error-free reply. apply() updates the
					// in-memory preferences at once, so a following call already sees the cached
					// value.
					preferences.edit().putString(key, infoStr).apply();
				}
			}
		}
		return ret;
	}

	/**
	 * Same flow as createCamera but for /v3/devices, without a MAC, and with info sent as
	 * "push_token". Details are cached under a "deio_" key after an error-free reply.
	 */
	public static boolean createDevice(SharedPreferences preferences, String clientId, String packageName, String hash, String manufactuer, String model, String platform, String platformVer, String info, boolean retry) {
		boolean ret = true;
		String authTokenClt = preferences.getString("astn", null);
		String clientIdClt = preferences.getString("ctid", null);

		// Five parts joined by four underscores, so as with cameras the "" default never matches.
		String infoStr = manufactuer + "_" + model + "_" + platform + "_" + platformVer + "_" + info;
		// Keyed by stored client id and hash, e.g. "deio_c1_h", so another hash or client id
		// triggers a new registration.
		String key = "deio_" + clientIdClt + "_" + hash;
		String infoStrClt = preferences.getString(key, "");
		if (!infoStrClt.equals(infoStr)) {
			URL url = null;
			try {
				url = new URL(SERVER + "/v3/devices");
			}
			catch (Exception e) {}

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + authTokenClt);
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (hash != null) {
				params.put("identifier", hash);
			}
			if (manufactuer != null) {
				params.put("manufacturer", manufactuer);
			}
			if (model != null) {
				params.put("model", model);
			}
			if (platform != null) {
				params.put("platform", platform);
			}
			if (platformVer != null) {
				params.put("platform_ver", platformVer);
			}
			if (info != null) {
				// The same value that enters the cache string is sent under the body name
				// "push_token".
				params.put("push_token", info);
			}
			JSONObject jsonObj = null;
			try {
				// A failed request or unparsable body leaves jsonObj null and makes the method
				// return false.
				String responseStr = HttpRequest.request(url, "POST", headers, params, 10000);
				if (responseStr != null) {
					jsonObj = new JSONObject(responseStr);
				}
			}
			catch (Exception e) {}
			if (jsonObj == null) {
				FNLog.s("FNServer", "create_device fail");
				ret = false;
			}
			else {
				FNLog.s("FNServer", "create_device response: " + jsonObj.toString());
				JSONObject errorObj = jsonObj.optJSONObject("error");
				if (errorObj != null) {
					if (retry && errorObj.optInt("code", 0) == 1020) {
						HashMap<String, Object> refreshResponseTokens = new HashMap<String, Object>();
						ret = refreshAccessToken(preferences, clientId, packageName, refreshResponseTokens);
						if (ret && refreshResponseTokens.containsKey("astn")) {
							ret = createDevice(preferences, clientId, packageName, hash, manufactuer, model, platform, platformVer, info, false);
						}
					}
					else if (retry && errorObj.optInt("code", 0) == 1030) {
						HashMap<String, Object> authResponseTokens = new HashMap<String, Object>();
						ret = authenticate(preferences, clientId, packageName, authResponseTokens, false);
						if (ret && authResponseTokens.containsKey("astn")) {
							ret = createDevice(preferences, clientId, packageName, hash, manufactuer, model, platform, platformVer, info, false);
						}
					}
				}
				else {
					preferences.edit().putString(key, infoStr).apply();
				}
			}
		}
		return ret;
	}

	/**
	 * Searches firmware profiles by device fields and writes the first profile id found under
	 * "fwpsid" in categoryResult. Nothing is cached, so each call hits the server.
	 */
	public static boolean findFirmwareProfile(SharedPreferences preferences, String clientId, String packageName, String manufactuer, String model, String platform, String platformVer, HashMap<String, Object> categoryResult, boolean retry) {
		boolean ret = true;
		String authToken = preferences.getString("astn", null);

		URL url = null;
		try {
			// The values are URL-encoded into the query string, and a null becomes the literal
			// "null".
			url = new URL(SERVER + "/v3/fw_profiles?manufacturer=" + URLEncoder.encode(String.valueOf(manufactuer), "UTF-8") + "&model=" + URLEncoder.encode(String.valueOf(model), "UTF-8") + "&platform=" + URLEncoder.encode(String.valueOf(platform), "UTF-8") + "&platform_ver=" + URLEncoder.encode(String.valueOf(platformVer), "UTF-8"));
		}
		catch (Exception e) {}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + authToken);
		JSONObject jsonObj = null;
		try {
			// GET with no body; all search criteria travel in the query string built above.
			String responseStr = HttpRequest.request(url, "GET", headers, null, 10000);
			if (responseStr != null) {
				jsonObj = new JSONObject(responseStr);
			}
		}
		catch (Exception e) {}
		if (jsonObj == null) {
			FNLog.s("FNServer", "search_profiles fail");
			ret = false;
		}
		else {
			FNLog.s("FNServer", "search_profiles response: " + jsonObj.toString());
			JSONObject errorObj = jsonObj.optJSONObject("error");
			if (errorObj != null) {
				if (retry && errorObj.optInt("code", 0) == 1020) {
					HashMap<String, Object> refreshResponseTokens = new HashMap<String, Object>();
					ret = refreshAccessToken(preferences, clientId, packageName, refreshResponseTokens);
					if (ret && refreshResponseTokens.containsKey("astn")) {
						// The repeat passes the same categoryResult, so the caller's map receives
						// the id from the second attempt.
						ret = findFirmwareProfile(preferences, clientId, packageName, manufactuer, model, platform, platformVer, categoryResult, false);
					}
				}
				else if (retry && errorObj.optInt("code", 0) == 1030) {
					HashMap<String, Object> authResponseTokens = new HashMap<String, Object>();
					ret = authenticate(preferences, clientId, packageName, authResponseTokens, false);
					if (ret && authResponseTokens.containsKey("astn")) {
						ret = findFirmwareProfile(preferences, clientId, packageName, manufactuer, model, platform, platformVer, categoryResult, false);
					}
				}
			}
			else {
				// With no "items" array, or no item carrying an id, categoryResult is left
				// untouched while ret stays true, so callers must check for the "fwpsid" key.
				JSONArray responseItems = jsonObj.optJSONArray("items");
				if (responseItems != null) {
					for (int i = 0; i < responseItems.length(); i++) {
						JSONObject tgtItem = responseItems.optJSONObject(i);
						// The null fallback makes items without an "id" field get skipped instead
						// of storing an empty id.
						String fwPrfId = tgtItem.optString("id", null);
						if (fwPrfId != null) {
							categoryResult.put("fwpsid", fwPrfId);
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Lists the updates of one firmware profile and copies every field of the first entry with a
	 * download URL into catResult.
	 */
	public static boolean listFirmwareUpdates(SharedPreferences preferences, String clientId, String packageName, String fwPrfId, HashMap<String, Object> catResult, boolean retry) {
		boolean ret = true;
		JSONObject jsonObj = null;
		String authTokenClt = preferences.getString("astn", null);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + authTokenClt);
		try {
			// fwPrfId is placed into the path as given, without URL encoding. The server is asked
			// to sort by version descending, so the loop below takes the first downloadable entry
			// of that ordering.
			URL url = new URL(SERVER + "/v3/fw_profiles/" + fwPrfId + "/fw_updates?sort=version&order=desc");
			String responseStr = HttpRequest.request(url, "GET", headers, null, 10000);
			if (responseStr != null) {
				jsonObj = new JSONObject(responseStr);
			}
		}
		catch (Exception e) {}
		if (jsonObj == null) {
			FNLog.s("FNServer", "list_fw_updates fail");
			ret = false;
		}
		else {
			FNLog.s("FNServer", "list_fw_updates response: " + jsonObj.toString());
			JSONObject errorObj = jsonObj.optJSONObject("error");
			if (errorObj != null) {
				if (retry && errorObj.optInt("code", 0) == 1020) {
					HashMap<String, Object> refreshResponseTokens = new HashMap<String, Object>();
					ret = refreshAccessToken(preferences, clientId, packageName, refreshResponseTokens);
					if (ret && refreshResponseTokens.containsKey("astn")) {
						// Repeats once with retry false, writing into the same catResult.
						ret = listFirmwareUpdates(preferences, clientId, packageName, fwPrfId, catResult, false);
					}
				}
				else if (retry && errorObj.optInt("code", 0) == 1030) {
					HashMap<String, Object> authResponseTokens = new HashMap<String, Object>();
					ret = authenticate(preferences, clientId, packageName, authResponseTokens, false);
					if (ret && authResponseTokens.containsKey("astn")) {
						ret = listFirmwareUpdates(preferences, clientId, packageName, fwPrfId, catResult, false);
					}
				}
			}
			else {
				JSONArray responseItems = jsonObj.optJSONArray("items");
				if (responseItems != null) {
					for (int i = 0; i < responseItems.length(); i++) {
						JSONObject tgtItem = responseItems.optJSONObject(i);
						// isNull is true both for a missing key and for a JSON null, so entries
						// without a usable download_url are skipped.
						if (!tgtItem.isNull("download_url")) {
							JSONArray itemKeys = tgtItem.names();
							// Every key of the chosen entry is copied, overwriting any key of the
							// same name already in catResult; keys from other entries are never
							// added.
							for (int j = 0; j < itemKeys.length(); j++) {
								String key = itemKeys.optString(j);
								catResult.put(key, tgtItem.opt(key));
							}
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Trades the stored refresh token for a new access token. On an "invalid_request" or
	 * "invalid_client" error it falls back to a full authenticate that shares the same params map.
	 */
	public static boolean refreshAccessToken(SharedPreferences preferences, String clientId, String packageName, HashMap<String, Object> params) {
		boolean ret = true;
		String refreshToken = preferences.getString("rhtn", null);

		HashMap<String, Object> oauthParam = new HashMap<String, Object>();
		oauthParam.put("grant_type", "refresh_token");
		if (clientId != null) {
			oauthParam.put("client_id", clientId);
		}
		if (refreshToken != null) {
			oauthParam.put("refresh_token", refreshToken);
		}
		JSONObject jsonObj = null;
		try {
			URL url = new URL(SERVER + "/v3/auth");
			// No Authorization header is sent here; the client id and refresh token travel in the
			// body instead.
			String responseStr = HttpRequest.request(url, "POST", null, oauthParam, 10000);
			if (responseStr != null) {
				jsonObj = new JSONObject(responseStr);
			}
		}
		catch (Exception e) {}
		if (jsonObj == null) {
			FNLog.s("FNServer", "refresh_token fail");
			ret = false;
		}
		else {
			FNLog.s("FNServer", "refresh_token response error: " + jsonObj.opt("error"));
			// Unlike the resource endpoints, this reply's error is read as a string code.
			String error = jsonObj.optString("error", null);
			if (error == null) {
				SharedPreferences.Editor editor = preferences.edit();
				String access_token = jsonObj.optString("access_token", null);
				if (access_token != null) {
					// Only the access token is replaced; the stored refresh token stays as it was.
					editor.putString("astn", access_token).apply();
					if (params != null) {
						params.put("astn", access_token);
					}
				}
			}
			else if (error.equals("invalid_request") || error.equals("invalid_client")) {
				// Other error strings leave ret true without a token, so the callers'
				// containsKey("astn") check stops their repeat.
				ret = authenticate(preferences, clientId, packageName, params, false);
			}
		}
		return ret;
	}

	/**
	 * With useCached true and all three values stored, no request is made and the stored values
	 * are copied into params. Otherwise it requests new tokens with the client_credentials grant
	 * and stores whatever the reply contains.
	 */
	public static boolean authenticate(SharedPreferences preferences, String clientId, String packageName, HashMap<String, Object> params, boolean useCached) {
		boolean ret = true;
		String authToken = preferences.getString("astn", null);
		String refreshToken = preferences.getString("rhtn", null);
		String clientIdClt = preferences.getString("ctid", null);

		// If any of the three stored values is missing, the cached path is skipped and a network
		// request follows.
		if (useCached && authToken != null && refreshToken != null && clientIdClt != null) {
			if (params != null) {
				params.put("astn", authToken);
				params.put("rhtn", refreshToken);
				params.put("ctid", clientIdClt);
			}
		}
		else {
			HashMap<String, Object> oauthParam = new HashMap<String, Object>();
			oauthParam.put("grant_type", "client_credentials");
			if (clientId != null) {
				oauthParam.put("client_id", clientId);
			}
			if (packageName != null) {
				oauthParam.put("package_name", packageName);
			}
			JSONObject jsonObj = null;
			try {
				URL url = new URL(SERVER + "/v3/auth");
				// Sent without headers; the credentials are the client id and package name in the
				// body.
				String responseStr = HttpRequest.request(url, "POST", null, oauthParam, 10000);
				if (responseStr != null) {
					jsonObj = new JSONObject(responseStr);
				}
			}
			catch (Exception e) {}
			if (jsonObj == null) {
				FNLog.s("FNServer", "client fail");
				ret = false;
			}
			else {
				FNLog.s("FNServer", "client response error: " + jsonObj.opt("error"));
				// A reply with a non-null error returns here, storing nothing. Callers see this
				// only through the missing "astn" key in params.
				if (!jsonObj.isNull("error")) {
					return true;
				}

				// All values go into one editor and are applied together, so the three stored
				// entries change in a single apply.
				SharedPreferences.Editor editor = preferences.edit();
				String access_token = jsonObj.optString("access_token", null);
				if (access_token != null) {
					editor.putString("astn", access_token);
					if (params != null) {
						params.put("astn", access_token);
					}
				}
				String refresh_token = jsonObj.optString("refresh_token", null);
				if (refresh_token != null) {
					editor.putString("rhtn", refresh_token);
					if (params != null) {
						params.put("rhtn", refresh_token);
					}
				}
				String client_id = jsonObj.optString("client_id", null);
				if (client_id != null) {
					editor.putString("ctid", client_id);
					if (params != null) {
						params.put("ctid", client_id);
					}
				}
				editor.apply();
			}
		}
		return ret;
	}

	/**
	 * True only on an exact, case-sensitive match with one of nineteen fixed strings. A null hash
	 * throws a NullPointerException from equals.
	 */
	public static boolean isAllowedHash(String hash) {
		boolean ret = hash.equals("15b414045afe2128e7d121da44fd5c18") ||
				hash.equals("9feb449a43d66de55a535ea445a0ec27") ||
				hash.equals("e120c36386c483e719fc80e40eb67039") ||
				hash.equals("936eee94230cadb35582df0c161a717f") ||
				hash.equals("e054d217da3f7f547bc838ea76749476") ||
				hash.equals("1da12bb85924811658e06bf958a68f95") ||
				hash.equals("2724f10525ae1026afc3492c6b7b4523") ||
				hash.equals("b596387093e7a1c089a39831a820e5fe") ||
				hash.equals("3eb6edff92ffb6d9446ca2035cd693fc") ||
				hash.equals("7cf15e0557edc453be77483b4c2e36de") ||
				hash.equals("925a4a720048ec2cabcc3ef69798165b") ||
				hash.equals("24227ea0f0d6bb7022b1faa4178ab49c") ||
				hash.equals("88577ade4d748c3ef77fc9b973eb983f") ||
				hash.equals("2b4065be0a1766889df98dab967e158f") ||
				hash.equals("dc7ee24ed9088410a62893514dfa7eb9") ||
				hash.equals("3b8c474cf03f5ea95a9692cc3c6977c3") ||
				hash.equals("22c371bba21dfa7925413cea6af4ef02") ||
				hash.equals("53332af878e176a5e37dfa2e1a25a4f2") ||
				hash.equals("6f16f109a60d0d471289b1fd2bebf5da");
		return ret;
	}

	/**
	 * Reads the stored client's record and puts its package name under "pene" in params, or ""
	 * when the reply has none.
	 */
	public static boolean fetchClientInfo(SharedPreferences preferences, String clientId, String packageName, HashMap<String, Object> params, boolean retry) {
		boolean ret = true;
		JSONObject jsonObj = null;
		String authToken = preferences.getString("astn", null);
		String clientIdClt = preferences.getString("ctid", null);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + authToken);
		try {
			// The path uses the server-issued "ctid" from preferences; if none is stored the path
			// ends in "null".
			URL url = new URL(SERVER + "/v3/clients/" + clientIdClt);
			String responseStr = HttpRequest.request(url, "GET", headers, null, 10000);
			if (responseStr != null) {
				jsonObj = new JSONObject(responseStr);
			}
		}
		catch (Exception e) {}
		if (jsonObj == null) {
			FNLog.s("FNServer", "get_client fail");
			ret = false;
		}
		else {
			FNLog.s("FNServer", "get_client response: " + jsonObj.toString());
			JSONObject errorObj = jsonObj.optJSONObject("error");
			if (errorObj == null) {
				// Only the error-free branch writes to params, so after a failure the "pene" key
				// is absent.
				params.put("pene", jsonObj.optString("package_name", ""));
			}
			else if (retry && errorObj.optInt("code", 0) == 1020) {
				HashMap<String, Object> refreshResponseTokens = new HashMap<String, Object>();
				ret = refreshAccessToken(preferences, clientId, packageName, refreshResponseTokens);
				if (ret && refreshResponseTokens.containsKey("astn")) {
					// Repeats once with retry false into the same params map.
					ret = fetchClientInfo(preferences, clientId, packageName, params, false);
				}
			}
			else if (retry && errorObj.optInt("code", 0) == 1030) {
				HashMap<String, Object> authResponseTokens = new HashMap<String, Object>();
				ret = authenticate(preferences, clientId, packageName, authResponseTokens, false);
				if (ret && authResponseTokens.containsKey("astn")) {
					ret = fetchClientInfo(preferences, clientId, packageName, params, false);
				}
			}
		}
		return ret;
	}

	/**
	 * Lists the stored client's permissions and sets "caas" to true in params if one is named
	 * "camera.access". It never writes false, so an absent key means no such permission, an error
	 * reply, or a failed request.
	 */
	public static boolean hasCameraAccess(SharedPreferences preferences, String clientId, String packageName, HashMap<String, Object> params, boolean retry) {
		boolean ret = true;
		JSONObject jsonObj = null;
		String authToken = preferences.getString("astn", null);
		String clientIdClt = preferences.getString("ctid", null);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + authToken);
		try {
			URL url = new URL(SERVER + "/v3/clients/" + clientIdClt + "/permissions");
			String responseStr = HttpRequest.request(url, "GET", headers, null, 10000);
			if (responseStr != null) {
				jsonObj = new JSONObject(responseStr);
			}
		}
		catch (Exception e) {}
		if (jsonObj == null) {
			FNLog.s("FNServer", "list_permissions fail");
			ret = false;
		}
		else {
			FNLog.s("FNServer", "list_permissions response: " + jsonObj.toString());
			JSONObject errorObj = jsonObj.optJSONObject("error");
			if (errorObj == null) {
				JSONArray responseItems = jsonObj.optJSONArray("items");
				if (responseItems != null) {
					for (int i = 0; i < responseItems.length(); i++) {
						JSONObject tgtItem = responseItems.optJSONObject(i);
						// The null check skips array entries that are not JSON objects.
						if (tgtItem != null) {
							String name = tgtItem.optString("name", "");
							// Comparison is exact; after the first match the loop stops.
							if (name.equals("camera.access")) {
								params.put("caas", true);
								break;
							}
						}
					}
				}
			}
			else if (retry && errorObj.optInt("code", 0) == 1020) {
				HashMap<String, Object> refreshResponseTokens = new HashMap<String, Object>();
				ret = refreshAccessToken(preferences, clientId, packageName, refreshResponseTokens);
				if (ret && refreshResponseTokens.containsKey("astn")) {
					// Repeats once with retry false, writing into the same params map.
					ret = hasCameraAccess(preferences, clientId, packageName, params, false);
				}
			}
			else if (retry && errorObj.optInt("code", 0) == 1030) {
				HashMap<String, Object> authResponseTokens = new HashMap<String, Object>();
				ret = authenticate(preferences, clientId, packageName, authResponseTokens, false);
				if (ret && authResponseTokens.containsKey("astn")) {
					ret = hasCameraAccess(preferences, clientId, packageName, params, false);
				}
			}
		}
		return ret;
	}
}
