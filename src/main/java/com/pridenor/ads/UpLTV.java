/*
 * Connects an ad SDK to Unity. Init first runs a privacy-consent check, and FinalInit starts the
 * SDK only once that check resolves. FinalInit then builds one interstitial object per configured
 * id, attaches the shared reward-video listener and registers banner callbacks. The load and show
 * methods look up these objects and report outcomes through PrideNorADMsgSender, so they rely on
 * FinalInit having run first. Until then m_insertMap is empty and mVideoAd is null, and the
 * interstitial and video calls return without messaging Unity. Video events are not tied to one
 * id, so each one is sent once for every id in videoIds.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import com.ms.sdk.MsSDK;
import com.ms.sdk.MsInterstitialAd;
import com.ms.sdk.MsRewardVideoAd;
import com.peldetro.common.tool.AccessPrivacyInfoManager;
import com.ms.sdk.unity.MsBaseProxy;
import com.ms.sdk.wrapper.banner.MsBannerAdListener;
import com.ms.sdk.wrapper.banner.MsGameEasyBannerWrapper;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter between the Ms SDK and Unity. Every event goes to Unity through PrideNorADMsgSender,
 * tagged with sdk "upltv", an ad type and an ad id.
 */
public class UpLTV extends BaseADS {

    static String sdk = "upltv";
    Activity m_activity;
    /**
     * Filled only in FinalInit and keyed by interstitial id. If an id is repeated in
     * interstitialIds, only the last object built for it stays in the map.
     */
    private HashMap<String, MsInterstitialAd> m_insertMap = new HashMap<String, MsInterstitialAd>();

    /**
     * The single reward-video instance shared by every video id. It stays null until FinalInit
     * runs, which is why each video method checks it first.
     */
    MsRewardVideoAd mVideoAd;



    @Override
    public void Init(final Activity activity, final JSONObject config) {
        super.Init(activity, config);
        m_activity = activity;
        Log.d("PrideNorADS", sdk + "Call Init");

        // Only the two statuses named here lead to the EU check. Any other status starts the SDK
        // at once.
        AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum infoStatusEnum = MsSDK.getAccessPrivacyInfoStatus(activity);
        if (infoStatusEnum == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown || infoStatusEnum == AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
            MsSDK.isEuropeanUnionUser(activity, isEuropeanUserCallback);
        } else {
            try {
                // The string passed to FinalInit is only written to the log, so it marks which
                // consent path started the SDK.
                FinalInit("No Europe1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * EU users are shown the SDK's privacy prompt, and FinalInit waits for their answer. Non-EU
     * users go straight to FinalInit.
     */
    MsSDK.UPEuropeanUnionUserCheckCallBack isEuropeanUserCallback = new MsSDK.UPEuropeanUnionUserCheckCallBack() {
        @Override
        public void isEuropeanUnionUser(boolean isEuropean) {
            if (isEuropean) {
                MsSDK.notifyAccessPrivacyInfoStatus(m_activity, myAccessPrivacyStatusInfoCallBack);
            } else {
                try {
                    FinalInit("No Europe2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Accepting and declining both end in FinalInit, so ads start either way. Only the logged
     * label differs.
     */
    private MsSDK.UPAccessPrivacyInfoStatusCallBack myAccessPrivacyStatusInfoCallBack = new MsSDK.UPAccessPrivacyInfoStatusCallBack() {
        @Override
        public void onAccessPrivacyInfoAccepted() {
            try {
                FinalInit("Europe agree");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccessPrivacyInfoDefined() {
            try {
                FinalInit("Europe disagree");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Returns at once when hasInit is already set. A JSONException while reading an id array goes
     * to the caller, which only prints it. By then Unity has already been told of success, and any
     * ids read before the failing index are already set up.
     */
    private void FinalInit(String channelID) throws JSONException {
        if (hasInit) return;
        super.SetInit();
        Log.d("PrideNorADS", sdk + " flag:" + channelID);
        MsSDK.init(m_activity);

        MsSDK.initAbtConfigJson(deviceId,false, 0,"","",-1,null);

        //Debug mode is on only when debug is "1"
        MsSDK.setDebuggable(debug!=null && debug.equals("1"));
        // Unity is told of success before any ad object exists. The interstitial, video and banner
        // setup below still runs after this message.
        PrideNorADMsgSender.SendInitMessageToUnity(sdk, ADMessage.InitSDK_Success,"");

        for(int i=0; i<interstitialIds.length(); i++) {

            // Declared final because the listeners below capture it, so each interstitial reports
            // events under its own id.
            final String insertId = interstitialIds.getString(i);
            Log.d("PrideNorADS", sdk + " insertid:" + insertId);
            final MsInterstitialAd m_Interstitial = new MsInterstitialAd(m_activity, insertId);
            m_insertMap.put(insertId, m_Interstitial);

            //Setting UPLTV callback listener


            m_Interstitial.setInterstitialAdListener(new MsInterstitialAdListener() {
                @Override
                public void onDisplayed() {
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Played, insertId);
                }

                @Override
                public void onClosed() {
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Cancel, insertId);
                }

                @Override
                public void onClicked() {
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Click, insertId);
                }
            });


        }

        // One instance serves all video ids, so its listener cannot tell which id an event belongs
        // to. For example, with videoIds ["a","b"] a single reward sends two Ad_VideoReward
        // messages, one for "a" and one for "b".
        mVideoAd = MsRewardVideoAd.getInstance(m_activity);
        mVideoAd.setVideoAdListener(new MsRewardVideoAdListener() {
            @Override
            public void onVideoAdDisplayed() {
                for(int i=0; i<videoIds.length(); i++){
                    String videoId= null;
                    try {
                        // If reading an id fails, the message below is still sent, with a null id.
                        videoId = videoIds.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Played, videoId);
                }
            }

            @Override
            public void onVideoAdClosed() {
                for(int i=0; i<videoIds.length(); i++){
                    String videoId= null;
                    try {
                        videoId = videoIds.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Cancel, videoId);
                }
            }

            @Override
            public void onVideoAdReward() {
                for(int i=0; i<videoIds.length(); i++){
                    String videoId= null;
                    try {
                        videoId = videoIds.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_VideoReward, videoId);
                }
            }

            // A withheld reward sends nothing to Unity.
            @Override
            public void onVideoAdDontReward(String reason){

            }

            @Override
            public void onVideoAdClicked() {
                for(int i=0; i<videoIds.length(); i++){
                    String videoId= null;
                    try {
                        videoId = videoIds.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Click, videoId);
                }
            }
        });



        // The wrapper is given the activity before any callbacks are added. The banner callbacks
        // only log and send nothing to Unity.
        MsGameEasyBannerWrapper.getInstance().setGameActivity(m_activity);
        for(int i=0; i<bannerIds.length(); i++) {
            String bannerId = bannerIds.getString(i);
            MsGameEasyBannerWrapper.getInstance().addBannerCallbackAtADPlaceId(bannerId, new MsBannerAdListener() {
            @Override
            public void onDisplayed() {
                //Called when the banner ad is displayed
                Log.d("PrideNorADS", "banner onDisplayed");
            }

            @Override
            public void onClicked() {
                //Called after the banner ad is clicked
                Log.d("PrideNorADS", "banner onClicked");
            }
            });
        }
    }

    /**
     * An id that FinalInit never registered is logged and dropped, and no message reaches Unity.
     */
    @Override
    public void LoadInterstitial(Activity activity, final String insertId){
        super.LoadInterstitial(activity, insertId);

        final MsInterstitialAd interstitialAd = m_insertMap.get(insertId);
        if (interstitialAd == null) {
            Log.d("PrideNorADS", sdk + " interstitialAd:" + "null");
            return;
        }

        // If the ad is ready, Loaded is sent now and nothing more is asked for.
        if(interstitialAd.isReady()){
            //send loaded message to unity
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, insertId);
            return;
        }

        // The callback maps failure to Ad_Error and success to Ad_Loaded, both tagged with the id
        // this method was called with.
        interstitialAd.setLoadCallBack(new MsInterstitialLoadCallback() {
            @Override
            public void onLoadFailed(String message) {
                //send error message to unity
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Error, insertId);
            }

            @Override
            public void onLoadSuccessed(String message) {
                //send loaded message to unity
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, insertId);
            }
        });


    }
    @Override
    public void ShowInterstitial(Activity activity, String adKey) {
        super.ShowInterstitial(activity, adKey);
        // Show maps adKey through GetInsertId, while LoadInterstitial uses the id it is given as
        // the key directly.
        String insertId = GetInsertId(adKey);
        // The two log tags tell the cases apart: null_2 means the id is not in the map, and null_1
        // means it maps to null.
        if(!m_insertMap.containsKey(insertId)){
            Log.d("PrideNorADS", sdk + " interstitialAd:" + "null_2");
            return;
        }
        MsInterstitialAd interstitialAd = m_insertMap.get(insertId);
        if (interstitialAd == null) {
            Log.d("PrideNorADS", sdk + " interstitialAd:" + "null_1");
            return;
        }


        //In debug mode the SDK debug screen is shown instead of the ad
        if(debug!=null && debug.equals("1")){
            MsInterstitialAd.showInterstitialDebugActivity(activity);
        }else{
            // An ad that is not ready is reported as Ad_Error at once. Nothing waits for a load.
            if (interstitialAd.isReady()) {
                interstitialAd.show();
            }else{
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Error, insertId);
            }
        }
    }


    /**
     * The videoId argument plays no part in the lookup. Readiness belongs to the shared instance,
     * so a ready video sends Ad_Loaded for every configured id. If reading an id fails in that
     * loop, the remaining ids are skipped and the outer catch only prints the error.
     */
    @Override
    public void LoadVideo(Activity activity, String videoId) {
        super.LoadVideo(activity, videoId);
        try {
            if(mVideoAd!=null){
                if(mVideoAd.isReady()){
                    for(int i=0; i<videoIds.length(); i++){
                        PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, videoIds.getString(i));
                    }
                }else{
                    // Success and failure are each sent once for every id in videoIds, as with the
                    // listener events.
                    mVideoAd.setLoadCallback(new MsRewardVideoLoadCallback() {
                        @Override
                        public void onLoadSuccessed() {
                            for(int i=0; i<videoIds.length(); i++){
                                String videoId= null;
                                try {
                                    videoId = videoIds.getString(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, videoId);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            for(int i=0; i<videoIds.length(); i++){
                                String videoId= null;
                                try {
                                    videoId = videoIds.getString(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Error, videoId);
                            }

                        }
                    });
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ShowRewardVideo(Activity activity, String rewardId) {
        super.ShowRewardVideo(activity, rewardId);
        // The reward key is mapped to a video id before showing. When mVideoAd is null, nothing is
        // shown and nothing is sent.
        String videoId = GetVideoId(rewardId);
        //In debug mode the SDK debug screen is shown instead of the ad
        if(mVideoAd!=null){
            if(debug!=null && debug.equals("1")){
                MsRewardVideoAd.showVideoDebugActivity(activity);
            }else{
                if(mVideoAd.isReady()){
                    mVideoAd.show(videoId);
                }else{
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Error, videoId);
                }
            }
        }

    }

    /**
     * Reports Ad_Loaded at once without asking the SDK. The banner is only requested from the
     * wrapper in ShowBanner.
     */
    @Override
    public void LoadBanner(Activity activity, String bannerId) {

        super.LoadBanner(activity, bannerId);
        Log.d("PrideNorADS", "load_banner:" + bannerId);
        PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Banner, ADMessage.Ad_Loaded, bannerId);
    }

    @Override
    public void ShowBanner(Activity activity, String bannerId) {
        super.ShowBanner(activity, bannerId);
        Log.d("PrideNorADS", "show_banner:" + bannerId);
        //show bottom banner
        MsGameEasyBannerWrapper.getInstance().showBanner(bannerId, 1);
    }
    /**
     * Takes no banner id, so the banner is hidden by its position rather than by id.
     */
    @Override
    public void HideBanner(Activity activity) {
        super.HideBanner(activity);
        //hide bottom banner
        MsGameEasyBannerWrapper.getInstance().hideBanner(1);

    }

    /**
     * Focus changes are forwarded to the SDK's MsBaseProxy; onResume sends the matching true.
     */
    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        MsBaseProxy.onApplicationFocus(false);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        MsBaseProxy.onApplicationFocus(true);
    }

}
