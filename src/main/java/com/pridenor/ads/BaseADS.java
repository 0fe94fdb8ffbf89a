/*
 * Base for the per-SDK ad adapters. Init copies the app ids, the debug flag and the per-format id
 * lists out of one config object, and the Get*Id helpers pick an id from those lists. The Load,
 * Show, Hide and lifecycle methods that ADManager calls only log here, so a subclass overrides the
 * ones its SDK supports, and SetInit lets it mark itself initialised. The lookup helpers return ""
 * instead of throwing when a list is empty or an index or id does not match.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseADS {
	public String appid;
	public String appkey;
	public String deviceId;
	public String debug;
	/**
	 * Set only through SetInit; nothing shown here reads or clears it.
	 */
	public boolean hasInit;
	/**
	 * The id lists start as empty arrays rather than null, so a config without that key makes the
	 * lookups return "" instead of failing.
	 */
	public JSONArray interstitialIds = new JSONArray();
	public JSONArray videoIds = new JSONArray();
	public JSONArray bannerIds = new JSONArray();
	public String nativeId;

	public String tag;
	/**
	 * Every key is optional, and a missing one keeps the field's default. A value of the wrong
	 * type throws JSONException, which stops reading at that key, so the fields after it and tag
	 * stay unset.
	 */
	public void Init(Activity activity, JSONObject obj) {
		try {
			if(obj.has("deviceId"))deviceId = obj.getString("deviceId");
			if(obj.has("appid"))appid = obj.getString("appid");
			if(obj.has("appkey"))appkey = obj.getString("appkey");
			if(obj.has("debug"))debug = obj.getString("debug");
			if(obj.has("insert"))interstitialIds = obj.getJSONArray("insert");
			if(obj.has("banner")) bannerIds = obj.getJSONArray("banner");
			// Only the first "native" entry is kept. An empty array leaves nativeId null.
			if(obj.has("native"))nativeId = obj.getJSONArray("native").optString(0, null);
			if(obj.has("video"))videoIds = obj.getJSONArray("video");
			// tag is the concrete subclass's class name and prefixes every log line below.
			tag = this.getClass().getName();
			Log.d("PrideNorADS",tag + " appid:" + appid);
			Log.d("PrideNorADS",tag + " insert:" + interstitialIds.toString() + " banner:"+ bannerIds + " native:"+ nativeId + " video:" + videoIds.toString() );
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	protected void SetInit() {
		hasInit = true;
	}
	/**
	 * Returns entry n. An out-of-range index makes getString throw, which is caught: with
	 * ["a","b"], n=5 gives "", and an empty list gives "" for any n.
	 */
	public String GetInsertId(int n) {
		try {
			if (interstitialIds != null  && interstitialIds.length() > 0) {
				return interstitialIds.getString(n);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Example with ids ["a","b"]: "b" returns "b"; "c" returns "" because only listed ids are
	 * accepted; null or "" falls back to the first entry, "a".
	 */
	public String GetInsertId(String s) {
		try {
			if (interstitialIds != null  && interstitialIds.length() > 0) {
				if (s != null && !s.equals("")) {
					for (int i = 0;i < interstitialIds.length();i++) {
						if (interstitialIds.getString(i).equals(s)) {
							return s;
						}
					}
					return "";
				} else {
					return interstitialIds.getString(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The same index and name rules as GetInsertId, applied to the video list.
	 */
	public String GetVideoId(int n) {
		try {
			if (videoIds != null  && videoIds.length() > 0) {
				return videoIds.getString(n);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public String GetVideoId(String s) {
		try {
			if (videoIds != null  && videoIds.length() > 0) {
				if (s != null && !s.equals("")) {
					for (int i = 0;i < videoIds.length();i++) {
						if (videoIds.getString(i).equals(s)) {
							return s;
						}
					}
					return "";
				} else {
					return videoIds.getString(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The same index and name rules as GetInsertId, applied to the banner list.
	 */
	public String GetBannerId(int n) {
		try {
			if (bannerIds != null  && bannerIds.length() > 0) {
				return bannerIds.getString(n);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public String GetBannerId(String s) {
		try {
			if (bannerIds != null  && bannerIds.length() > 0) {
				if (s != null && !s.equals("")) {
					for (int i = 0;i < bannerIds.length();i++) {
						if (bannerIds.getString(i).equals(s)) {
							return s;
						}
					}
					return "";
				} else {
					return bannerIds.getString(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * These defaults only log. A subclass that does not override one stays a silent no-op when
	 * ADManager forwards that request to it.
	 */
	public void LoadInterstitial(Activity activity,String id){ Log.d("PrideNorADS",tag + " try LoadInterstitial:" + id); };
	public void LoadBanner(Activity activity,String id) { Log.d("PrideNorADS",tag + " try LoadBanner:"+ id); };
	public void LoadNative(Activity activity) { Log.d("PrideNorADS",tag + " try LoadBanner:"+ nativeId); };
	public void LoadVideo(Activity activity,String id) { Log.d("PrideNorADS",tag + " try LoadVideo:"+ id); };

	public void ShowRewardVideo(Activity activity,String id) { Log.d("PrideNorADS",tag + " ShowRewardVideo:"+ id); };
	public void ShowInterstitial(Activity activity,String id) { Log.d("PrideNorADS",tag + " ShowInterstitial:"+ id); };
	public void ShowBanner(Activity activity,String id) { Log.d("PrideNorADS",tag + " ShowBanner:"+ id); };
	public void HideBanner(Activity activity) { Log.d("PrideNorADS",tag + " HideBanner:"+ bannerIds); };
	public void ShowNative(Activity activity) { Log.d("PrideNorADS",tag + " ShowNative:"+ nativeId); };
	public void HideNative(Activity activity) { Log.d("PrideNorADS",tag + " HideNative:"+ nativeId); };

	/**
	 * ADManager calls these for each registered adapter from its own lifecycle hooks; by default
	 * they only log.
	 */
	public void onPause(Activity activity) { Log.d("PrideNorADS",tag + " onPause"); };
	public void onResume(Activity activity) { Log.d("PrideNorADS",tag + " onResume"); };
	public void onDestory(Activity activity) { Log.d("PrideNorADS",tag + " onDestory"); };
}
