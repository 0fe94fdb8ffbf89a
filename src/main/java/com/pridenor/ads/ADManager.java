/*
 * Turns a JSON array of SDK configs into ad adapters and routes ad requests to them by SDK name.
 * Init stores the activity. Then, on the UI thread, it builds an Admob or UpLTV adapter for each
 * recognized "sdk" entry, registers it in the shared map and hands it its config object. Every
 * later call hops to the UI thread, looks up the adapter and forwards the request with the stored
 * activity. Names with no adapter are ignored. Init must run before any other method, and the
 * lifecycle hooks fan out to all registered adapters.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManager {
    /**
     * Set once by Init and passed to every adapter call. It stays null until Init runs, so every
     * other method needs Init first: each one calls runOnUiThread on this field.
     */
    static Activity m_activity;

    /**
     * Keyed by the config's "sdk" value ("admob" or "upltv"). It is written and read only inside
     * runnables passed to runOnUiThread, so all access happens on the UI thread.
     */
    static HashMap<String, BaseADS> m_adsList = new HashMap<String, BaseADS>();

    ///////////////////////////////初始化//////////////////////////////////
    public static void Init(Activity activity, String datas){
        // A second Init is ignored with a warning, even if its data differs. The guard tests the
        // activity, which is set before the config is parsed.
        if (m_activity != null) {
            Log.w("Unity", "PrideNorADS has inited!");
            return;
        }
        m_activity = activity;
        // Parsing and adapter setup run on the UI thread. Calls made afterwards from another
        // thread are queued behind this runnable, so by the time they run they see the registered
        // adapters.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONArray sdks = new JSONArray(datas);
                    Log.d("PrideNorADS"," sdk count:"+sdks.length());
                    if (sdks.length() > 0) {
                        for(int i =0;i < sdks.length(); ++i) 
                        {
                            BaseADS ad = null;
                            JSONObject obj = sdks.getJSONObject(i);
                            String sdkName = obj.getString("sdk");
                            // Unknown sdk names are skipped silently. An entry without an "sdk"
                            // key throws JSONException, which ends the whole loop: earlier
                            // adapters stay registered, but later entries are never processed.
                            switch (sdkName) {
                                case "admob":
                                    ad = new Admob();
                                    break;
                                case "upltv":
                                    ad = new UpLTV();
                                    break;
                                default:
                                    break;
                            }
                            if (ad != null) {
                                // A repeated sdk name replaces the earlier adapter in the map, so
                                // later requests reach only the last one.
                                m_adsList.put(sdkName, ad);
                                ad.Init(m_activity,obj);
                            }
                        }
                    } else {
                        Log.e("PrideNorADS","sdklist is null or 0 elements!");
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /////////////////////////////////广告////////////////////////////////////
    private static BaseADS GetADS(String sdk) {
        // Returns null for any name Init did not register, which turns the Load, Show and Hide
        // calls below into no-ops.
        if (m_adsList.containsKey(sdk)) {
            return m_adsList.get(sdk);
        }
        return null;
    }
    /**
     * Each Load, Show and Hide method follows the same pattern: hop to the UI thread, look up the
     * adapter by sdk name, then forward the call with the stored activity and the given id.
     * Nothing is reported back to the caller.
     */
    public static void LoadInterstitial(String sdk,String insertId) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.LoadInterstitial(m_activity,insertId);
                }
            }
        });
    }
    public static void LoadBanner(String sdk,String bannerId) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.LoadBanner(m_activity,bannerId);
                }
            }
        });
    }
    public static void LoadNative(String sdk) {
         m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.LoadNative(m_activity);
                }
            }
        });
    }
    public static void LoadVideo(String sdk,String videoId) {
       m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.LoadVideo(m_activity,videoId);
                }
            }
        });
    }

    public static void ShowInterstitial(String sdk,String insertId) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.ShowInterstitial(m_activity,insertId);
                }
            }
        });
    }
    public static void ShowBanner(String sdk,String bannerId) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.ShowBanner(m_activity,bannerId);
                }
            }
        });
    }
    public static void HideBanner(String sdk) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.HideBanner(m_activity);
                }
            }
        });
    }
    public static void ShowNative(String sdk) {
       m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.ShowNative(m_activity);
                }
            }
        });
    }
    public static void HideNative(String sdk) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.HideNative(m_activity);
                }
            }
        });
    }
    public static void ShowRewardVideo(String sdk,String videoId) {
       m_activity.runOnUiThread(new Runnable() {
            public void run() {
                BaseADS ad = GetADS(sdk);
                if (ad != null) {
                    ad.ShowRewardVideo(m_activity,videoId);
                }
            }
        });
    }
	/**
	 * The lifecycle hooks forward to every registered adapter in HashMap iteration order, which is
	 * unspecified. With no adapters registered they do nothing.
	 */
	public static void onPause() {
		m_activity.runOnUiThread(new Runnable() {
            public void run() {
				for (String s: m_adsList.keySet()) {
					m_adsList.get(s).onPause(m_activity);
				}
			}
		});
	}
    public static void onResume() {
		m_activity.runOnUiThread(new Runnable() {
            public void run() {
				for (String s: m_adsList.keySet()) {
					m_adsList.get(s).onResume(m_activity);
				}
			}
		});
	}
    public static void onDestory() {
		m_activity.runOnUiThread(new Runnable() {
            public void run() {
				for (String s: m_adsList.keySet()) {
					m_adsList.get(s).onDestory(m_activity);
				}
			}
		});
	}
}
