/*
 * Bridges the game to banner ads. Each request, from any thread, becomes a task on the UI thread,
 * which alone touches banners and positions, so those need no locking. showBanner builds a
 * placement's banner once and routes its display and click events to the Unity proxy and to any
 * listener for that placement. If the banner config is not loaded yet, the banner's init waits for
 * it. Each slot holds at most one banner and a banner sits in at most one slot. hideBanner only
 * hides, while removeBanner drops a banner from both and destroys it.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.BannerConfigLoadListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.unity.MsPolyProxyCallback;
import com.ms.sdk.unity.MsSDKUnityBannerImpl;
import com.peldetro.common.core.helper.ThreadHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that shows one banner per placement at the top (position 0) or the bottom (position 1)
 * of the game activity's content; a banner shown at a position hides the one that was there. The game may call from its own thread; views are handled on the
 * UI thread.
 */
public class MsGameEasyBannerWrapper {
    /**
     * Sent as the functionName of invokeUnitySendMessage, with the placement id as its parameter.
     */
    public static final String Function_Banner_DidShow = "Function_Banner_DidShow";
    public static final String Function_Banner_DidClick = "Function_Banner_DidClick";

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MsGameEasyBannerWrapper instance;
    /**
     * Read by showBanner's task on the UI thread; while it is null, showBanner does nothing.
     */
    private Activity gameActivity;
    private MsPolyProxyCallback polyProxyCallback;
    /**
     * Pixel top margin for a banner at position 0. It is read on each show, so a change affects
     * the next show, not a banner already placed.
     */
    private int topBannerTopPadding;
    /**
     * Concurrent because the game may register listeners from its own thread while banner
     * callbacks read them on the UI thread.
     */
    private final Map<String, MsBannerAdListener> listeners = new ConcurrentHashMap<>();
    /**
     * Keyed by placement id; used on the UI thread only.
     */
    final Map<String, MsBannerAd> banners = new HashMap<>();
    /**
     * The banner at the top and the one at the bottom.
     */
    private final MsBannerAd[] positions = new MsBannerAd[2];

    /**
     * The first check skips the lock once the instance exists; the second, under the lock, stops
     * two racing threads from each building one.
     */
    public static MsGameEasyBannerWrapper getInstance() {
        if (instance == null) {
            synchronized (MsGameEasyBannerWrapper.class) {
                if (instance == null) {
                    instance = new MsGameEasyBannerWrapper();
                }
            }
        }
        return instance;
    }

    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public void setPolyProxyCallback(MsPolyProxyCallback callback) {
        polyProxyCallback = callback;
    }

    public void setTopBannerTopPadding(int topPadding) {
        topBannerTopPadding = topPadding;
    }

    /**
     * Only records the flag; no banner is shown or hidden here.
     */
    public void onApplicationFocus(boolean hasFocus) {
        MsSDKUnityBannerImpl.isAppFocus = hasFocus;
    }

    /**
     * The listener hears the display and click of this placement's banner, also of one made later.
     */
    public void addBannerCallbackAtADPlaceId(String placementId, MsBannerAdListener listener) {
        // A second listener for the same placement replaces the first. A null placement id or
        // listener throws, since ConcurrentHashMap takes no nulls.
        listeners.put(placementId, listener);
    }

    /**
     * Makes the placement's banner on first use; moves its view to the given position and un-hides it.
     */
    public void showBanner(final String placementId, final int position) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so a show requested before setGameActivity is
                // dropped, not kept for later.
                if (gameActivity == null) {
                    return;
                }
                MsBannerAd banner = banners.get(placementId);
                // First show of this placement: build the banner, route its events and register it
                // in banners before any config wait is set up.
                if (banner == null) {
                    banner = new MsGameBannerAd(gameActivity, placementId);
                    banner.setBannerAdListener(new MsBannerAdListener() {
                        @Override
                        public void onDisplayed() {
                            // Unity hears each event first. The app listener is looked up only
                            // when the event fires, so one added after the banner was built still
                            // hears it.
                            sendToUnity(Function_Banner_DidShow, "Banner Ad onDisplayed", placementId);
                            MsBannerAdListener listener = listeners.get(placementId);
                            if (listener != null) {
                                listener.onDisplayed();
                            }
                        }

                        @Override
                        public void onClicked() {
                            sendToUnity(Function_Banner_DidClick, "Banner Ad onClicked", placementId);
                            MsBannerAdListener listener = listeners.get(placementId);
                            if (listener != null) {
                                listener.onClicked();
                            }
                        }
                    });
                    banners.put(placementId, banner);
                    waitForConfig(placementId, banner);
                }
                // A banner moving to the other slot leaves its old slot empty, so a later
                // hideBanner there can't hide it at its new place. Example: showBanner(p, 1) after
                // showBanner(p, 0) clears positions[0].
                if (positions[1 - position] == banner) {
                    positions[1 - position] = null;
                }
                // A different banner already at this position is hidden, not removed: its view
                // stays attached as GONE and it can be shown again.
                if (positions[position] != null && positions[position] != banner) {
                    hide(positions[position]);
                }
                positions[position] = banner;

                View view = banner.getBannerView();
                // A view has at most one parent, so it is taken out of its current one before
                // being added; this also lets one banner move between top and bottom.
                detach(view);
                // Full width, its own height, pinned to the top edge for position 0 and to the
                // bottom edge for position 1 of the content view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, position == 0 ? Gravity.TOP : Gravity.BOTTOM);
                if (position == 0) {
                    params.topMargin = topBannerTopPadding;
                }
                ((ViewGroup) gameActivity.findViewById(android.R.id.content)).addView(view, params);
                // Both the banner's flag and the view's visibility are reset, since hide set both.
                banner.setHiden(false);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * An empty slot does nothing. Hiding keeps the banner in its slot, so a later show of another
     * banner at that position hides it again.
     */
    public void hideBanner(final int position) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MsBannerAd banner = positions[position];
                if (banner != null) {
                    hide(banner);
                }
            }
        });
    }

    private static void hide(MsBannerAd banner) {
        banner.setHiden(true);
        banner.getBannerView().setVisibility(View.GONE);
    }

    /**
     * A banner made before the banner config has arrived starts loading once it does, unless it
     * has been removed by then.
     */
    private void waitForConfig(final String placementId, final MsBannerAd banner) {
        // When the config is already there, no wait is set up.
        if (OnlineConfig.getInstance().getBannerConfig(MsAdType.BANNER + "_" + AdsStrTable.DEFAULT_PLACEMENT) != null) {
            return;
        }
        OnlineConfig.getInstance().addBannerConfigLoadListener(new BannerConfigLoadListener() {
            @Override
            public void onConfigLoaded() {
                // The config callback may arrive on any thread, so init is moved to the UI thread,
                // where banners is kept.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check: if the placement was removed, or removed and shown again
                        // with a new banner, the old banner is not initialized.
                        if (banners.get(placementId) == banner) {
                            banner.init();
                        }
                    }
                });
            }
        });
    }

    /**
     * Destroys the placement's banner and takes its view out of the activity.
     */
    public void removeBanner(final String placementId) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing it first means a pending config wait for this banner finds it gone and
                // skips init.
                MsBannerAd banner = banners.remove(placementId);
                if (banner == null) {
                    return;
                }
                // Clears whichever slot holds it, so later hideBanner and showBanner calls no
                // longer reach the destroyed banner.
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i] == banner) {
                        positions[i] = null;
                    }
                }
                // The view leaves the activity before destroy, so no destroyed banner's view stays
                // on screen.
                detach(banner.getBannerView());
                banner.destroy();
            }
        });
    }

    /**
     * Events that fire before setPolyProxyCallback are not sent to Unity, though the app listener
     * still gets them.
     */
    private void sendToUnity(String functionName, String message, String placementId) {
        if (polyProxyCallback != null) {
            polyProxyCallback.invokeUnitySendMessage(functionName, message, placementId);
        }
    }

    /**
     * Only a view with a parent is removed, and that parent is cast to ViewGroup.
     */
    private static void detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
