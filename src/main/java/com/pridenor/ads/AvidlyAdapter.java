/*
 * Connects the MsSDK ad network, and ALYAnalysis analytics, to Unity. Init starts analytics, then
 * the ad SDK, then builds one interstitial and one reward video object. Their listener and load
 * callbacks turn SDK events into ADMessage values sent through PrideNorADMsgSender, tagged with
 * sdk, the ad type and a placement id. Load methods only report whether an ad is already ready,
 * show methods play it if ready, and the Activity lifecycle hooks are forwarded to MsSDK. Init
 * must run before the load or show methods, because they use the ad objects it creates.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import com.aly.sdk.ALYAnalysis;
import com.ms.sdk.MsInterstitialAd;
import com.ms.sdk.MsRewardVideoAd;
import com.ms.sdk.MsSDK;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;

import org.json.JSONObject;

/**
 * Bridges one interstitial and one reward video object to Unity messages sent through
 * PrideNorADMsgSender.
 */
public class AvidlyAdapter extends BaseADS {
    /**
     * Log tag and first argument of every Unity message sent from this class; it is public and can
     * be reassigned.
     */
    public String sdk = "avidly";
    private Activity mAcitvity;

    MsRewardVideoAd msRewardVideoAd;
    /**
     * Set from GetVideoId(0); all reward video callbacks report to Unity under this id, not under
     * the code a caller passes.
     */
    String videoId;

    MsInterstitialAd msInterstitialAd;
    String insertId;

    @Override
    public void Init(Activity activity, JSONObject json) {
        super.Init(activity, json);
        mAcitvity = activity;

        // Analytics starts first; MsSDK.onCreate then comes before setDebuggable and init.
        ALYAnalysis.enalbeDebugMode(false);
        ALYAnalysis.init(mAcitvity, appid, appkey);

        MsSDK.onCreate(mAcitvity);
        MsSDK.setDebuggable(true);

        // The listener only logs; the ad objects below are built as soon as init returns, without
        // waiting for this callback.
        MsSDK.init(mAcitvity, new MsSdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d("PrideNorADS", sdk + " onInitializationFinished");
            }
        });

        // LoadInterstitial and LoadVideo dereference the objects built here without a null check,
        // so calling them before Init throws NullPointerException.
        InitInsert();
        InitReward();
    }

    private void InitInsert(){
        // Only index 0 is used, so every interstitial request goes to this one placement whatever
        // code the caller passes.
        insertId = GetInsertId(0);
        msInterstitialAd = new MsInterstitialAd(mAcitvity, insertId);
        msInterstitialAd.setLoadCallBack(new InsertLoadCallback());

        msInterstitialAd.setInterstitialAdListener(new MsInterstitialAdListener() {
            @Override
            public void onClicked() {
                Log.d("PrideNorADS", sdk + " onClicked");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Click, insertId);

            }

            @Override
            public void onClosed() {
                Log.d("PrideNorADS", sdk + " onClosed");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Cancel, insertId);
                // A fresh load callback is attached at init and on each close. Its results reach
                // Unity tagged with insertId.
                msInterstitialAd.setLoadCallBack(new InsertLoadCallback());
            }

            @Override
            public void onDisplayed() {
                Log.d("PrideNorADS", sdk + " onDisplayed");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Played, insertId);

            }

            @Override
            public void onShowFailed(String error) {
                Log.d("PrideNorADS", sdk + " onShowFailed");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Error, insertId);

            }
        });
    }

    private void InitReward(){
        videoId = GetVideoId(0);
        // Obtained with getInstance rather than a constructor; the placement is chosen only at
        // show time, in ShowRewardVideo.
        msRewardVideoAd = MsRewardVideoAd.getInstance(mAcitvity);
        msRewardVideoAd.setLoadCallback(new VideoLoadCallback());
        msRewardVideoAd.setVideoAdListener(new MsRewardVideoAdListener() {
            @Override
            public void onVideoAdClicked() {
                Log.d("PrideNorADS", sdk + " onVideoAdClicked");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Click, videoId);

            }

            @Override
            public void onVideoAdClosed() {
                Log.d("PrideNorADS", sdk + " onVideoAdClosed");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Cancel, videoId);
                // Re-attaches a load callback on close, in the same way as the interstitial.
                msRewardVideoAd.setLoadCallback(new VideoLoadCallback());
            }

            @Override
            public void onVideoAdDisplayed() {
                Log.d("PrideNorADS", sdk + " onVideoAdDisplayed");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Played, videoId);

            }

            @Override
            public void onVideoAdReward() {
                Log.d("PrideNorADS", sdk + " onVideoAdReward");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_VideoReward, videoId);

            }

            @Override
            public void onVideoAdDontReward(String error) {
                // Only logs: Unity gets no message when the video ends without a reward.
                Log.d("PrideNorADS", sdk + " onVideoAdDontReward");
            }

            @Override
            public void onVideoAdShowFailed(String error) {
                // Overrides the interface's empty default, so a failed show reaches Unity as
                // Ad_Error.
                Log.d("PrideNorADS", sdk + " onVideoAdShowFailed");
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Error, videoId);

            }
        });

    }

    @Override
    public void LoadInterstitial(Activity activity, String code) {
        super.LoadInterstitial(activity, code);
        // Requests no load; if the ad is already ready it reports Ad_Loaded tagged with the
        // caller's code, unlike the load callbacks, which use insertId. If it is not ready,
        // nothing is sent here, and the load callback reports later.
        if (msInterstitialAd.isReady()) {
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, code);
            Log.d("PrideNorADS", sdk + " LoadInterstitial");
            return;
        }
        Log.d("PrideNorADS", sdk + " LoadInterstitial " + code + "not ready");
    }

    @Override
    public void LoadVideo(Activity activity, String code) {
        super.LoadVideo(activity, code);

        if (msRewardVideoAd.isReady())
        {
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, code);
            Log.d("PrideNorADS", sdk + " LoadVideo");
            return;
        }
        Log.d("PrideNorADS", sdk + " LoadVideo " + code + "not ready");

    }

    @Override
    public void ShowRewardVideo(Activity activity, String code) {
        super.ShowRewardVideo(activity, code);

        if (msRewardVideoAd != null && msRewardVideoAd.isReady()) {
            // The caller's code is mapped to a placement id by GetVideoId(String) and passed to
            // show.
            msRewardVideoAd.show(GetVideoId(code));
            Log.d("PrideNorADS", sdk + " videoAd " + code + "show");
            return;
        }
        Log.d("PrideNorADS", sdk + " videoAd " + code + "not ready");
    }

    @Override
    public void ShowInterstitial(Activity activity, String code) {
        super.ShowInterstitial(activity, code);

        if (msInterstitialAd != null && msInterstitialAd.isReady()) {
            // show takes no placement, so code appears only in the log lines.
            msInterstitialAd.show();
            Log.d("PrideNorADS", sdk + " interstitialAd " + code + "show");
            return;
        }
        Log.d("PrideNorADS", sdk + " interstitialAd " + code + "not ready");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Each lifecycle hook runs the base class first and then MsSDK.
        MsSDK.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        MsSDK.onResume(activity);
    }

    @Override
    public void onDestory(Activity activity) {
        super.onDestory(activity);
        MsSDK.onDestroy(activity);
    }

    /**
     * A non-static inner class, so it reads sdk and insertId when the callback fires rather than
     * when it was created.
     */
    public class InsertLoadCallback implements MsInterstitialLoadCallback {

        @Override
        public void onLoadFailed(String error) {
            Log.d("PrideNorADS", sdk + " onLoadFailed:" + error);
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Error, insertId);
        }

        @Override
        public void onLoadSuccessed(String p) {
            Log.d("PrideNorADS", sdk + " onLoadSuccessed");
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, insertId);
        }
    }

    public class VideoLoadCallback implements MsRewardVideoLoadCallback {

        /**
         * The SDK passes no error text here, so the log shows videoId instead.
         */
        @Override
        public void onLoadFailed() {
            Log.d("PrideNorADS", sdk + " onLoadFailed:" + videoId);
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Error, videoId);
        }

        @Override
        public void onLoadSuccessed() {
            Log.d("PrideNorADS", sdk + " onLoadSuccessed");
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, videoId);
        }
    }
}
