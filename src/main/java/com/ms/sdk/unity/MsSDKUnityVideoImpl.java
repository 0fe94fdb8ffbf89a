/*
 * Unity sets the activity and proxy callback, then calls loadVideo, isReady and showRewardVideo.
 * Each of these returns early without an activity and lazily builds the shared wrapper through
 * ensureWrapper. The wrapper turns SDK listener events into InnerRewardVideoCallback calls, which
 * wrapperCallback either sends to proxyCallback or adds to pendingMessages. Load results come
 * through a separate MsRewardVideoLoadCallback that is made once and routed into the same
 * wrapperCallback. dispatchEnabled gates the drain of queued events.
 */
package com.ms.sdk.unity;

import android.app.Activity;

import com.ms.sdk.report.ReportConfig;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.peldetro.common.core.helper.ThreadHelper;

import java.util.Vector;

/**
 * Singleton bridge between one reward video wrapper and Unity. The same wrapper serves every place
 * id, and its placeId is set just before each show. Click, close, open, reward and show-failure
 * events are queued. Load results and WillOpen are sent at once. The queue drains on ThreadHelper.
 */
public class MsSDKUnityVideoImpl {
    
    /**
     * volatile pairs with the double-checked locking in getInstance, so readers never see a
     * half-built instance.
     */
    private static volatile MsSDKUnityVideoImpl instance;
    private Activity activity;
    private MsPolyProxyCallback proxyCallback;
    
    /**
     * Created lazily by ensureWrapper and never replaced, so it keeps the activity it was first
     * built with.
     */
    private MsInnerRewardVideoWrapper rewardVideoWrapper;
    /**
     * Package-visible. It is built once in loadVideo and registered with the wrapper again on
     * every load.
     */
    MsRewardVideoLoadCallback loadCallback;
    
    /**
     * While false, queued events build up, and setDispatchEnabled(true) restarts the drain.
     */
    private boolean dispatchEnabled = true;
    
    /**
     * One queued Unity call whose three fields go unchanged to invokeUnitySendMessage.
     */
    private class VideoMessage {
        String method;
        String message;
        String placeId;
    }
    
    /**
     * Queue in arrival order; Vector synchronizes each single add and remove.
     */
    private Vector<VideoMessage> pendingMessages
        = new Vector<VideoMessage>(12);
    
    // Sends the queued messages to Unity one at a time.
    private Runnable dispatchTask = new Runnable() {
        
        @Override
        public void run() {
            // A null proxyCallback leaves the head message queued rather than losing it.
            if (!dispatchEnabled || pendingMessages.size() <= 0 || proxyCallback == null) {
                return;
            }
            
            // remove(0) takes the oldest entry, so queued events reach Unity in the order they
            // happened.
            VideoMessage message = pendingMessages.remove(0);
            proxyCallback.invokeUnitySendMessage(
                message.method,
                message.message,
                message.placeId);
            // Each remaining message gets its own ThreadHelper task. The checks above run again
            // before every send, so disabling dispatch stops the drain between messages.
            boolean shouldCheckMore = pendingMessages.size() > 0;
            if (shouldCheckMore) {
                ThreadHelper.post(this);
            }
        }
        
    };
    
    /**
     * ad.placeId is always the shared wrapper's field, which holds the place id of the latest
     * showRewardVideo call.
     */
    private MsInnerRewardVideoWrapper.InnerRewardVideoCallback wrapperCallback
        = new MsInnerRewardVideoWrapper.InnerRewardVideoCallback() {

            @Override
            public void onVideoAdClicked(MsInnerRewardVideoWrapper ad) {
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Reward_DidClick,
                        AdsStrTable.UNITY_VIDEO_CLICK_log,
                        ad.placeId);
                }
            }

            @Override
            public void onVideoAdClosed(MsInnerRewardVideoWrapper ad) {
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Reward_DidClose,
                        AdsStrTable.UNITY_VIDEO_CLose_log,
                        ad.placeId);
                    
                }
            }

            @Override
            public void onVideoAdDisplayed(MsInnerRewardVideoWrapper ad) {
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Reward_DidOpen,
                        AdsStrTable.UNITY_VIDEO_OPEN_log,
                        ad.placeId);
                    
                }
            }

            @Override
            public void onVideoAdDontReward(
                MsInnerRewardVideoWrapper ad,
                String desc) {
                // A withheld reward is reported as DidAbandon, and the SDK's desc text is not
                // forwarded to Unity.
                if (proxyCallback != null) {
                    enqueueMessage(
                        AdsStrTable.Function_Reward_DidAbandon,
                        AdsStrTable.UNITY_VIDEO_NOTGIVEN_log,
                        ad.placeId);
                    
                }
            }

            @Override
            public void onVideoAdLoadFail(MsInnerRewardVideoWrapper ad) {
                // Load outcomes skip the queue and dispatchEnabled and are sent directly from this
                // callback.
                if (proxyCallback != null) {
                    proxyCallback.invokeUnitySendMessage(
                        AdsStrTable.Function_Reward_DidLoadFail,
                        AdsStrTable.UNITY_VIDEO_loadfail_log,
                        ad.placeId);
                    
                }
            }

            @Override
            public void onVideoAdLoadSuccess(MsInnerRewardVideoWrapper ad) {
                if (proxyCallback != null) {
                    proxyCallback.invokeUnitySendMessage(
                        AdsStrTable.Function_Reward_DidLoadSuccess,
                        AdsStrTable.UNITY_VIDEO_loadok_log,
                        ad.placeId);
                    
                }
            }

            @Override
            public void onVideoAdReward(MsInnerRewardVideoWrapper ad) {
                if (proxyCallback != null) {
                    // The reward event is queued like close, so while dispatch is on Unity gets
                    // the two in the order the SDK raised them.
                    enqueueMessage(
                        AdsStrTable.Function_Reward_DidGivien,
                        AdsStrTable.UNITY_VIDEO_GIVEN_log,
                        ad.placeId);
                }
            }

            @Override
            public void onVideoAdShowFail(
                MsInnerRewardVideoWrapper ad,
                String error) {
                if (proxyCallback != null) {
                    // Example: for the error "no fill", the message is UNITY_VIDEO_showfail_log
                    // followed by ": no fill".
                    enqueueMessage(
                        AdsStrTable.Function_Reward_DidShowFail,
                        AdsStrTable.UNITY_VIDEO_showfail_log + ": " + error,
                        ad.placeId);
                    
                }
            }
        
        };

    public static MsSDKUnityVideoImpl getInstance() {
        if (instance == null) {
            synchronized (MsSDKUnityVideoImpl.class) {
                if (instance == null) {
                    instance = new MsSDKUnityVideoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * With no activity it returns without any message to Unity. Passing that check ensures
     * ensureWrapper has built the wrapper, so setLoadCallback below has a target.
     */
    protected void loadVideo() {
        if (activity == null) {
            return;
        }
        
        if (loadCallback == null) {
            
            if (rewardVideoWrapper == null) {
                ensureWrapper();
            }
            
            loadCallback = new MsRewardVideoLoadCallback() {
                
                @Override
                public void onLoadSuccessed() {
                    // Load results carry the wrapper's placeId, which only showRewardVideo
                    // assigns, so before the first show they carry null.
                    if (rewardVideoWrapper != null) {
                        wrapperCallback.onVideoAdLoadSuccess(rewardVideoWrapper);
                    }
                }
                
                @Override
                public void onLoadFailed() {
                    if (rewardVideoWrapper != null) {
                        wrapperCallback.onVideoAdLoadFail(rewardVideoWrapper);
                    }
                }
            
            };
        }
        rewardVideoWrapper.setLoadCallback(loadCallback);
    }

    /**
     * May build the wrapper as a side effect, and returns false when there is no activity.
     */
    protected boolean isReady() {
        if (activity == null) {
            return false;
        }
        if (rewardVideoWrapper == null) {
            ensureWrapper();
        }
        if (rewardVideoWrapper != null) {
            return rewardVideoWrapper.isReady();
        }
        return false;
    }

    /**
     * Sends WillOpen at once, stores the place id on the shared wrapper, then shows the ad 50 ms
     * later on ThreadHelper.
     */
    protected void showRewardVideo(String placeId) {
        if (activity == null) {
            return;
        }
        
        if (rewardVideoWrapper == null) {
            ensureWrapper();
        }
        
        if (proxyCallback != null) {
            proxyCallback.invokeUnitySendMessage(
                AdsStrTable.Function_Reward_WillOpen, 
                "", 
                placeId);
        }
        
        // Assigned before the delayed task is posted, so events raised during this show are tagged
        // with this place id.
        rewardVideoWrapper.placeId = placeId;
        
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads placeId from the wrapper when the task runs, not when it was posted.
                rewardVideoWrapper.show(rewardVideoWrapper.placeId);
                
                // The plugin show report is made only when ReportConfig enables it, and only after
                // show() returns.
                if (ReportConfig.isPluginShowReportEnabled()) {
                    rewardVideoWrapper.
                        reportPluginShow("will show reward ad from plugin.");
                }
            }
        }, 50L);
    }
    
    /**
     * Does nothing without an activity or once the wrapper exists. The new wrapper listens to
     * itself and forwards its events to wrapperCallback.
     */
    private void ensureWrapper() {
        if (activity != null) {
            if (rewardVideoWrapper == null) {
                rewardVideoWrapper = new MsInnerRewardVideoWrapper(activity);
                rewardVideoWrapper.setVideoAdListener(rewardVideoWrapper);
                rewardVideoWrapper.callback = wrapperCallback;
            }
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
     * flag, which the drain checks before each send.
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
     * After the delay it checks the flag and queue again, and only then posts dispatchTask;
     * disabling within the delay leaves the messages queued.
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
     * Reached only when proxyCallback is set. Each call schedules its own drain while dispatch is
     * on.
     */
    private void enqueueMessage(
        final String method,
        final String message,
        final String placeId) {
        
        VideoMessage msg = new VideoMessage();
        msg.method = method;
        msg.message = message;
        msg.placeId = placeId;
        pendingMessages.add(msg);
        
        if (dispatchEnabled) {
            scheduleDispatch(50);
        }
    }
    
    /**
     * An MsRewardVideoAd that listens to its own events and passes each one to callback with
     * itself attached. If callback is null, the event is dropped.
     */
    private static class MsInnerRewardVideoWrapper
        extends com.ms.sdk.MsRewardVideoAd
        implements MsRewardVideoAdListener {

        InnerRewardVideoCallback callback;
        String placeId;

        public MsInnerRewardVideoWrapper(Activity activity) {
            super(activity);
        }

        @Override
        public void onVideoAdClicked() {
            if (callback != null) {
                callback.onVideoAdClicked(this);
            }
        }

        @Override
        public void onVideoAdClosed() {
            if (callback != null) {
                callback.onVideoAdClosed(this);
            }
        }

        @Override
        public void onVideoAdDisplayed() {
            if (callback != null) {
                callback.onVideoAdDisplayed(this);
            }
        }

        /**
         * Passes desc through to the callback, which does not use it.
         */
        @Override
        public void onVideoAdDontReward(String desc) {
            if (callback != null) {
                callback.onVideoAdDontReward(this, desc);
            }
        }

        @Override
        public void onVideoAdReward() {
            if (callback != null) {
                callback.onVideoAdReward(this);
            }
        }

        @Override
        public void onVideoAdShowFailed(String error) {
            if (callback != null) {
                callback.onVideoAdShowFail(this, error);
            }
        }
        
        /**
         * The two load methods are not called by the wrapper's overrides but by the loadCallback
         * built in loadVideo.
         */
        protected interface InnerRewardVideoCallback {
            void onVideoAdClicked(MsInnerRewardVideoWrapper ad);
            void onVideoAdClosed(MsInnerRewardVideoWrapper ad);
            void onVideoAdDisplayed(MsInnerRewardVideoWrapper ad);
            void onVideoAdDontReward(
                MsInnerRewardVideoWrapper ad, 
                String desc);
            void onVideoAdLoadFail(MsInnerRewardVideoWrapper ad);
            void onVideoAdLoadSuccess(MsInnerRewardVideoWrapper ad);
            void onVideoAdReward(MsInnerRewardVideoWrapper ad);
            void onVideoAdShowFail(
                MsInnerRewardVideoWrapper ad, 
                String error);
        }

    }
    
}
