/*
 * Bridges interstitial ads to Unity, keeping one MsInnerInterstitialWrapper per place id in a map.
 * Calls from Unity look up or create the wrapper for a place id. Each wrapper turns its own SDK
 * events into calls on the shared wrapperCallback, tagged with its place id. Load results and the
 * WillShow notice go straight to proxyCallback, while click, close, display and show-failure
 * events are queued in pendingMessages and drained one per ThreadHelper task. setActivity and
 * setProxyCallback must run first: with no activity, isReady, loadInterstitial and
 * showInterstitial stop early, and with no proxyCallback nothing is sent or queued.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.peldetro.common.core.helper.ThreadHelper;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MsSDKUnityInterstitialImpl {
    /**
     * volatile pairs with the double-checked locking in getInstance, so a thread that sees a
     * non-null value sees a fully built instance.
     */
    private static volatile MsSDKUnityInterstitialImpl instance;
    private Activity activity;
    private MsPolyProxyCallback proxyCallback;
    /**
     * Keyed by place id. An entry is added the first time isReady, loadInterstitial or
     * showInterstitial sees that id, and it is removed when that ad closes, so a later call builds
     * a fresh wrapper.
     */
    private final Map<String, MsInnerInterstitialWrapper> wrappers
        = new ConcurrentHashMap<String, MsInnerInterstitialWrapper>(2);
    
    /**
     * While false, events pile up in pendingMessages, and setDispatchEnabled(true) restarts the
     * drain.
     */
    private boolean dispatchEnabled = true;
    
    /**
     * One queued Unity call, holding the method name, message text and place id that are later
     * passed unchanged to invokeUnitySendMessage.
     */
    private class InterstitialMessage {
        String method;
        String message;
        String placeId;
    }
    
    /**
     * Queue in arrival order. Vector synchronizes each single add and remove; the 12 is only the
     * starting capacity.
     */
    private Vector<InterstitialMessage> pendingMessages
        = new Vector<InterstitialMessage>(12);
    
    // Sends the queued messages to Unity one at a time.
    private Runnable dispatchTask = new Runnable() {
        
        @Override
        public void run() {
            // When proxyCallback is null the head message is left in place rather than dropped, so
            // a later run can still send it.
            if (!dispatchEnabled || pendingMessages.size() <= 0 || proxyCallback == null) {
                return;
            }
            
            // remove(0) takes the oldest entry, so messages leave in the order they were queued
            // even when several drain chains are in flight.
            InterstitialMessage message = pendingMessages.remove(0);
            proxyCallback.invokeUnitySendMessage(
                message.method,
                message.message,
                message.placeId);
            // Reposting once per remaining message, instead of looping, makes the checks above run
            // again before every send.
            if (pendingMessages.size() > 0) {
                ThreadHelper.post(this);
            }
        }
        
    };
    
    /**
     * Receives the events of every wrapper in the map; ad.placeId tells which place id each event
     * belongs to.
     */
    private MsInnerInterstitialWrapper.InnerInterstitialCallback wrapperCallback
        = new MsInnerInterstitialWrapper.InnerInterstitialCallback() {

            @Override
            public void onClicked(MsInnerInterstitialWrapper ad) {
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Interstitial_Didclick,
                        AdsStrTable.UNITY_Interstitial_click_log,
                        ad.placeId);
                }
            }

            @Override
            public void onClosed(MsInnerInterstitialWrapper ad) {
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Interstitial_Didclose,
                        AdsStrTable.UNITY_Interstitial_close_log,
                        ad.placeId);
                }
                // Dropping the closed wrapper means the next call for this place id constructs a
                // new wrapper instead of reusing the one just shown.
                synchronized (wrappers) {
                    wrappers.remove(ad.placeId);
                }
            }

            @Override
            public void onDisplayed(MsInnerInterstitialWrapper ad) {
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Interstitial_Didshow, 
                        AdsStrTable.UNITY_Interstitial_show_log,
                        ad.placeId);
                }
            }

            @Override
            public void onDisplayedFail(
                MsInnerInterstitialWrapper ad, 
                String error) {
                // The SDK error text is appended to a fixed prefix, so Unity receives the failure
                // reason inside the message.
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Interstitial_DidShowFail,
                        "Interstitial Ad onDisplayedFail() ：" + error,
                        ad.placeId);
                }
            }

            @Override
            public void onLoadFailed(MsInnerInterstitialWrapper ad) {
                // Load outcomes bypass the queue and dispatchEnabled, reaching Unity directly from
                // this callback.
                if (proxyCallback != null) {
                    proxyCallback.invokeUnitySendMessage(
                        AdsStrTable.Function_Interstitial_DidLoadFail,
                        AdsStrTable.UNITY_Interstitial_loadfail_log,
                        ad.placeId);
                }
            }

            @Override
            public void onLoadSuccessed(MsInnerInterstitialWrapper ad) {
                if (proxyCallback != null) {
                    proxyCallback.invokeUnitySendMessage(
                        AdsStrTable.Function_Interstitial_DidLoadSuccess,
                        AdsStrTable.UNITY_Interstitial_loadok_log,
                        ad.placeId);
                }
            }
        
        };

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MsSDKUnityInterstitialImpl getInstance() {
        if (instance == null) {
            synchronized (MsSDKUnityInterstitialImpl.class) {
                if (instance == null) {
                    instance = new MsSDKUnityInterstitialImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Asking for readiness creates and registers a wrapper when this place id has none yet, so it
     * also adds a map entry. With no activity it answers false without creating anything.
     */
    protected boolean isReady(String cpPlaceId) {
        if (activity == null) {
            return false;
        }
        MsInnerInterstitialWrapper wrapper = getOrCreateWrapper(cpPlaceId);
        return wrapper.isReady();
    }

    protected void loadInterstitial(String cpPlaceId) {
        lookupWrapperOnLoad(cpPlaceId);
    }

    /**
     * With no activity this returns without telling Unity anything, unlike loading, which reports
     * a load failure.
     */
    protected void showInterstitial(String cpPlaceId) {
        if (activity == null) {
            return;
        }
        final MsInnerInterstitialWrapper wrapper = getOrCreateWrapper(cpPlaceId);
        // WillShow goes out at once with an empty message, before the delayed show is even posted.
        if (proxyCallback != null) {
            proxyCallback.invokeUnitySendMessage(
                AdsStrTable.Function_Interstitial_Willshow,
                "",
                cpPlaceId);
        }
        
        // show() runs 50 ms later as a ThreadHelper task, so Unity has already been sent WillShow
        // before show() is called.
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapper.show();
            }
        }, 50L);
    }
    
    /**
     * The lookup and the insert are two separate locked steps, and a new wrapper is bound to
     * whatever activity is current at that moment. Example: a first call with "home" finds
     * nothing, so it builds a wrapper whose placeId is "home" and whose callback is
     * wrapperCallback, then stores it; a second call with "home" returns that same object.
     */
    private MsInnerInterstitialWrapper getOrCreateWrapper(String cpPlaceId) {
        MsInnerInterstitialWrapper wrapper = null;
        synchronized (wrappers) {
            if (wrappers.containsKey(cpPlaceId)) {
                wrapper = wrappers.get(cpPlaceId);
            }
        }
        
        if (wrapper == null) {
            wrapper = new MsInnerInterstitialWrapper(activity, cpPlaceId);
            // The wrapper listens to itself, so SDK events reach its overrides, which forward them
            // with the wrapper attached.
            wrapper.setInterstitialAdListener(wrapper);
            wrapper.placeId = cpPlaceId;
            wrapper.callback = wrapperCallback;
            synchronized(wrappers) {
                wrappers.put(cpPlaceId, wrapper);
            }
        }
        
        return wrapper;
    }
    
    /**
     * Reports a load failure to Unity when there is no activity or the place id is null or empty.
     * Otherwise it gets or creates the wrapper and hands it the load callback.
     */
    private void lookupWrapperOnLoad(String cpPlaceId) {
        if (activity == null) {
            if (proxyCallback != null) {
                proxyCallback.invokeUnitySendMessage(
                    AdsStrTable.Function_Interstitial_DidLoadFail,
                    "activity is null",
                    cpPlaceId);
            }
            return;
        }
        
        if (TextUtils.isEmpty(cpPlaceId)) {
            if (proxyCallback != null) {
                proxyCallback.invokeUnitySendMessage(
                    AdsStrTable.Function_Interstitial_DidLoadFail,
                    "the cpPlaceId is empty",
                    cpPlaceId);
            }
            return;
        }
        
        MsInnerInterstitialWrapper wrapper = getOrCreateWrapper(cpPlaceId);
        // Loading the same place id again reuses the wrapper's existing load callback object and
        // registers it once more.
        wrapper.attachLoadCallback();
    }
    
    protected void lookupWrapper(String cpPlaceId, String alt) {
        MsInnerInterstitialWrapper wrapper = null;
        if (wrappers.containsKey(cpPlaceId)) {
            wrapper = wrappers.get(cpPlaceId);
        }
    }
    
    protected void lookupWrapperOnShow(String cpPlaceId, String alt) {
        MsInnerInterstitialWrapper wrapper = null;
        if (wrappers.containsKey(cpPlaceId)) {
            wrapper = wrappers.get(cpPlaceId);
        }
    }
    
    protected void lookupWrapperOnShowAlt(String cpPlaceId, String alt) {
        MsInnerInterstitialWrapper wrapper = null;
        if (wrappers.containsKey(cpPlaceId)) {
            wrapper = wrappers.get(cpPlaceId);
        }
    }
    
    protected void setActivity(Activity a) {
        activity = a;
    }
    
    protected void setProxyCallback(MsPolyProxyCallback callback) {
        proxyCallback = callback;
    }
    
    /**
     * Enabling with messages waiting schedules a drain after 100 ms. Disabling only clears the
     * flag; any running drain stops at its next check.
     */
    protected void setDispatchEnabled(boolean enabled) {
        dispatchEnabled = enabled;
        if (enabled) {
            if (proxyCallback != null && pendingMessages.size() > 0) {
                scheduleDispatch(100);
            }
        }
    }
    
    /**
     * Scheduling happens in two steps: after the delay the flag and queue are checked again, and
     * only then is dispatchTask posted. Example: a message queued while enabled is sent about 50
     * ms later, but if dispatch is turned off within those 50 ms the check fails and the message
     * waits.
     */
    private void scheduleDispatch(int delay) {
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dispatchEnabled || pendingMessages.size() <= 0) {
                    return;
                }
                ThreadHelper.post(dispatchTask);
            }
        }, delay);
    }
    
    /**
     * Callers reach this only when proxyCallback is set. Every call schedules its own drain when
     * dispatch is on; when it is off, the message is only stored.
     */
    private void enqueueMessage(
        final String method,
        final String message,
        final String placeId) {
        InterstitialMessage msg = new InterstitialMessage();
        msg.method = method;
        msg.message = message;
        msg.placeId = placeId;
        pendingMessages.add(msg);
        if (dispatchEnabled) {
            scheduleDispatch(50);
        }
    }
    
    /**
     * An MsInterstitialAd that listens to its own events and forwards each one to callback with
     * itself as the argument, so the outer class can read placeId. If callback is null, the event
     * is dropped.
     */
    private static class MsInnerInterstitialWrapper
        extends com.ms.sdk.MsInterstitialAd
        implements MsInterstitialAdListener {

        InnerInterstitialCallback callback;
        String placeId;
        /**
         * Built once per wrapper in attachLoadCallback and reused after that.
         */
        MsInterstitialLoadCallback loadCallback;
        public MsInnerInterstitialWrapper(Activity activity, String placeId) {
            super(activity, placeId);
        }
        
        protected interface InnerInterstitialCallback {
            void onClicked(MsInnerInterstitialWrapper ad);
            void onClosed(MsInnerInterstitialWrapper ad);
            void onDisplayed(MsInnerInterstitialWrapper ad);
            void onDisplayedFail(MsInnerInterstitialWrapper ad, String error);
            void onLoadFailed(MsInnerInterstitialWrapper ad);
            void onLoadSuccessed(MsInnerInterstitialWrapper ad);
        }

        @Override
        public void onClicked() {
            if (callback != null) {
                callback.onClicked(this);
            }
        }

        @Override
        public void onClosed() {
            if (callback != null) {
                callback.onClosed(this);
            }
        }

        @Override
        public void onDisplayed() {
            if (callback != null) {
                callback.onDisplayed(this);
            }
        }

        @Override
        public void onShowFailed(String error) {
            if (callback != null) {
                callback.onDisplayedFail(this, error);
            }
        }
        
        /**
         * The load callback discards the error text and the place id the SDK passes. It reports
         * only this wrapper, whose own placeId the outer class then uses.
         */
        public void attachLoadCallback() {
            if (loadCallback == null) {
                loadCallback = new MsInterstitialLoadCallback() {

                    @Override
                    public void onLoadFailed(String error) {
                        if (callback != null) {
                            callback.onLoadFailed(MsInnerInterstitialWrapper.this);
                        }
                    }

                    @Override
                    public void onLoadSuccessed(String placeId) {
                        if (callback != null) {
                            callback.onLoadSuccessed(MsInnerInterstitialWrapper.this);
                        }
                    }
                    
                };
            }
            setLoadCallback(loadCallback);
        }
        
    }

}
