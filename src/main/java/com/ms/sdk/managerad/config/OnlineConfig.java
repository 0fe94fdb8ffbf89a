/*
 * Downloads the remote ad configuration, parses it into one placement config per ad format, then
 * initialises MoPub and request strategies before marking the SDK as initialised. start registers
 * a connectivity receiver and calls fetchConfig on a worker thread. On success the response goes
 * through parseConfig, then initAds on the UI thread, then initMoPub and finishInit. On failure
 * scheduleRetry re-runs fetchConfig with growing delays. When offline, waitingForNetwork is set
 * and the receiver resumes the fetch later. The singleton's maps, retry counters and flags are
 * shared by worker threads, the UI thread and the receiver, and the receiver also relays
 * connectivity changes to network listeners.
 */
package com.ms.sdk.managerad.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.AdConfigItem;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.core.manager.AdManager;
import com.ms.sdk.managerad.impress.MopubImpressMgr;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.remote.ConfigRequest;
import com.ms.sdk.request.callback.Callback;
import com.ms.sdk.string.AdsStrTable;
import com.peldetro.common.DebugSwitch;
import com.peldetro.common.core.helper.ThreadHelper;
import com.peldetro.common.core.util.InitHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.impl.settings.ContextInitializer;
import com.peldetro.common.impl.settings.SettingsReader;
import com.peldetro.common.tool.LogUtil;

import common.network.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide instance obtained through getInstance; its state is read and written from
 * worker threads, the UI thread and the connectivity receiver.
 */
public class OnlineConfig {

    /**
     * 配置状态：未加载
     */
    private static final int CFG_NONE =0;
    /**
     * 配置状态：已加载
     */
    private static final int CFG_LOADED =2;

    /**
     * Bit flags OR-ed into appStatusFlags; because the bits differ, both states can be recorded at
     * once.
     */
    private static final int ST_FOREGROUND = 1;
    private static final int ST_BACKGROUND = 1 << 1;

    /**
     * Accumulates ST_ bits from setAppForeground until clearAppStatus resets it to 0; a foreground
     * call followed by a background call leaves 1 | 2 = 3.
     */
    private int appStatusFlags;
    private AppStatusListener appStatusListener;

    private static final int MAX_RETRY_COUNT = 3;// 失败重试次数
    private static final int INITIAL_DELAY = 1;   // 初始重试间隔（单位：秒）

    private int configState; // 0:未加载 2:已加载
    /**
     * Set while a request is outstanding; fetchConfig returns early while it is true, so
     * overlapping triggers from start, a retry or the receiver issue one request.
     */
    private boolean loading = false;
    /**
     * Set whenever a fetch is skipped for lack of network; the connectivity receiver clears it and
     * fetches again once connected.
     */
    private boolean waitingForNetwork;
    /**
     * The pending delayed retry, kept so fetchConfig can remove it when a fetch starts by another
     * route; the task nulls it when it runs.
     */
    private Runnable retryTask;
    /**
     * Retries attempted since the last success, also sent as the count parameter of every download
     * event; resetRetry zeroes it after a success.
     */
    private int retryCount;
    private int retryDelaySeconds = INITIAL_DELAY;
    /**
     * Uptime in milliseconds when init last finished; elapsedRealtime is not affected by changes
     * to the wall clock.
     */
    private long lastRefreshElapsed;
    /**
     * Created and registered on the first registerConnectivityReceiver call only.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * Set by parseConfig: true when the top-level parse throws, false when it reaches the end.
     * While true, each connectivity change that finds the network up runs finishInit again.
     */
    public boolean configParseFailed;
    /**
     * Derived from the config's log level: positive means enabled, zero or negative disabled.
     */
    private boolean configEnabled;
    /**
     * Each map holds one entry for its format, keyed TYPE + "_" + that format's default placement
     * key; parseConfig puts a new map in place on each parse.
     */
    private Map<String, AdConfig> bannerConfigs = new ConcurrentHashMap<>(2);
    private Map<String, InterstitialConfig> interstitialConfigs = new ConcurrentHashMap<>(3);
    private Map<String, RewardedVideoConfig> rewardedConfigs = new ConcurrentHashMap<>(1);

    /**
     * Guarded by its own monitor; the receiver copies it under the lock and calls the listeners
     * outside it.
     */
    private final ArrayList<INetworkListener> networkListeners = new ArrayList<INetworkListener>(3);
    /**
     * One-shot listeners, cleared each time a banner section is parsed.
     */
    private final ArrayList<BannerConfigLoadListener> bannerListeners = new ArrayList<>(3);

    /**
     * Rewarded and interstitial items collected while parsing, in parse order; initAds passes the
     * first one to MoPub.
     */
    private ArrayList<AdConfigItem> adItems = new ArrayList<>();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static OnlineConfig instance;

    /**
     * Called after a successful download, so the next failure starts again with no retries used
     * and a one-second delay.
     */
    private void resetRetry() {
        retryCount = 0;
        retryDelaySeconds = INITIAL_DELAY;
    }

    private void scheduleRetry() {
        // Starting from a delay of 1 s that grows as d*2+2 after each attempt, failures are
        // retried after 1, 4 and 10 seconds; the fourth consecutive failure finds retryCount at 3
        // and stops.
        if (retryCount >= MAX_RETRY_COUNT) {
            // 达到最大重试次数，不再重试
            return;
        }

        retryTask = new Runnable() {
            @Override
            public void run() {
                retryTask = null;
                // Offline at retry time: this attempt is dropped without counting. The
                // connectivity receiver fetches again once the network is back.
                if (!NetworkUtil.isConnected(MsSDK.getContext())) {
                    waitingForNetwork = true;
                    return;
                }
                retryCount++;
                if (retryCount > MAX_RETRY_COUNT) {
                    return;
                }
                fetchConfig();
                // Delay for the next schedule: 1 becomes 4, 4 becomes 10, 10 becomes 22.
                retryDelaySeconds = retryDelaySeconds*2+2;
            }
        };
        ThreadHelper.postDelayed(retryTask, retryDelaySeconds * 1000L);
    }

    /**
     * Log level, version and retry policy are applied to AdManager first, then each ad section is
     * parsed into its map. Exceptions inside the per-format parsers are caught there and drop only
     * that format; anything thrown here, such as invalid JSON or a short retry limit array, sets
     * configParseFailed.
     */
    private void parseConfig(String configStr) {
        try {
            AdManager sdk = AdManager.getInstance();
            JSONObject obj = new JSONObject(configStr);
            long log = obj.optLong(AdsStrTable.ADS_CFG_KEY_NAME_log_level);
            // A missing or zero level keeps AdManager's current level, yet configEnabled is still
            // recomputed from it, so a missing level turns the config off.
            if (log != 0) {
                sdk.setLogLevel(log);
            }
            setConfigEnabled(log);
            String ver = obj.optString(AdsStrTable.ADS_CFG_KEY_NAME_ver);
            sdk.setConfigVersion(ver);
            // The version is also published in the shared init params.
            InitHelper.putParam(AdsStrTable.ADS_MAP_KEY_NAME___config_ver,ver);
                // 重试策略
            parseRetryPolicy(sdk, obj);

            // Without an ads section the method returns before the maps or configParseFailed are
            // touched, so the earlier placements and the previous failure flag stay in effect.
            if (!obj.has(AdsStrTable.ADS_CFG_KEY_NAME_ads_config)) {
                return;
            }
            obj = obj.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_ads_config);
            if (obj == null) {
                return;
            }

            // Stays null, so the parsers skip collecting network names.
            List<String> support = null;

                // parse rewarded video config
            rewardedConfigs = new ConcurrentHashMap<>();
            // The map was just replaced by an empty one, so a section absent from this config
            // leaves its format with no placement.
            if (obj.has(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video)){
                JSONObject typeConfig = obj.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video);
                if (typeConfig != null) {
                    parseRewardedVideo(typeConfig, support);
                }
            }
            interstitialConfigs = new ConcurrentHashMap<>();
            if (obj.has(AdsStrTable.ADS_MAP_KEY_NAME_interstitial)) {
                JSONObject typeConfig = obj.optJSONObject(AdsStrTable.ADS_MAP_KEY_NAME_interstitial);
                if (typeConfig != null) {
                    parseInterstitial(typeConfig, support);
                }
            }

                // parse banner config
            bannerConfigs = new ConcurrentHashMap<>();
            if (obj.has(AdsStrTable.ADS_CFG_KEY_NAME_banner)) {
                JSONObject typeConfig = obj.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_banner);
                if (typeConfig != null) {
                    parseBanner(MsAdType.BANNER, typeConfig, support);
                }
            }
            // Reached only when nothing above threw.
            configParseFailed = false;
        }catch (Throwable e){
            configParseFailed = true;
            LogUtil.error("配置解析时发现异常", e);
        }
    }

    /**
     * Polls the global params for the config key every 100 ms on a worker thread, for about half a
     * second at most, then sends the init event whether or not the key appeared.
     */
    private void waitForConfigKey(){
         ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final long start = System.currentTimeMillis();
                    boolean blank = TextUtils.isEmpty(InitHelper.globalParams.get(PrivacyPrefKeys.CONFIG_KEY));
                    while (blank && System.currentTimeMillis() - start < 500) {
                        blank = TextUtils.isEmpty(InitHelper.globalParams.get(PrivacyPrefKeys.CONFIG_KEY));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_CFG_KEY_NAME__NEW_SDK_INIT).send();
                }catch (Throwable e){
                }
            }
        });
    }

    /**
     * Runs on the UI thread after every successful download (through initAds) and on reconnect
     * while configParseFailed is set, so it can run more than once. Strategies are loaded for
     * rewarded and interstitial placements only. sInited and the init listener are still reached
     * if loading a strategy throws.
     */
    private void finishInit() {
         ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    lastRefreshElapsed = SystemClock.elapsedRealtime();
                    if (rewardedConfigs != null && !rewardedConfigs.isEmpty()) {
                        for (RewardedVideoConfig item : rewardedConfigs.values()) {
                            RequestStrategyFactory.loadStrategy(item, MsSDK.getContext());
                        }
                    }
                    if (interstitialConfigs != null && !interstitialConfigs.isEmpty()) {
                        for (InterstitialConfig item : interstitialConfigs.values()) {
                            RequestStrategyFactory.loadStrategy(item, MsSDK.getContext());
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                MsSDK.sInited.set(true);
                // 调用初始化完成回调
                if (AdManager.getInitListener() != null) {
                    AdManager.getInitListener().onInitializationFinished();
                }
            }
        });
    }

    /**
     * The unsynchronised check skips the lock once the instance exists; the inner check stops two
     * racing threads from both creating one.
     */
    public static OnlineConfig getInstance(){
        if(null == instance){
            synchronized (OnlineConfig.class){
                if (instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }
        return instance;
    }

    private void registerConnectivityReceiver() {
        // Registered on the application context so it is not tied to an activity; a failure to
        // register is swallowed, and then no connectivity events arrive.
        if (this.connectivityReceiver == null) {
            this.connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                        // Repeats init completion with the previously parsed state, so sInited and
                        // the init listener are still reached after a failed parse.
                        if (NetworkUtil.isConnected(MsSDK.getContext()) && configParseFailed){
                            finishInit();
                        }
                        // Resumes a fetch that was skipped, or a retry that was dropped, while
                        // offline.
                        if (NetworkUtil.isConnected(MsSDK.getContext()) && waitingForNetwork) {
                            waitingForNetwork = false;
                            fetchConfig();
                        }
                        // Snapshot, so listener callbacks run without holding the lock and may add
                        // or remove listeners.
                        ArrayList<INetworkListener> list = null;
                        synchronized (networkListeners) {
                            if (!networkListeners.isEmpty()) {
                                list = new ArrayList<INetworkListener>(networkListeners);
                            }
                        }
                        if (list != null && !list.isEmpty()) {
                            boolean connected = NetworkUtil.isConnected(MsSDK.getContext());
                            String type = ContextInitializer.getNetworkType(MsSDK.getContext());
                            // Wi-Fi is detected by comparing the network type string with the wifi
                            // name constant.
                            boolean wifi = AdsStrTable.ADS_KEY_NAME_wifi.equals(type);
                            for (INetworkListener listener : list) {
                                listener.onNetworkChanged(connected, wifi);
                            }
                        }
                    }
                }
            };
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                MsSDK.getContext().getApplicationContext().registerReceiver(this.connectivityReceiver, intentFilter);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * The count parameter is the number of retries so far, for example 0 on the first attempt and
     * 2 on the second retry.
     */
    private void reportConfigDownload(){

        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put(AdsStrTable.ADS_CFG_KEY_NAME___count, retryCount+"");
        InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLD).params(ext).send();
    }

    private void reportConfigDownloadOk(){
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put(AdsStrTable.ADS_CFG_KEY_NAME___count,retryCount+"");
        InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDOK).params(extMap).send();
    }

    /**
     * Sent only while no config has loaded in this process (see onFailed).
     */
    private void reportConfigDownloadNok(){
        HashMap<String,String> extMap = new HashMap<>();
        extMap.put(AdsStrTable.ADS_CFG_KEY_NAME___count,retryCount+"");
        InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK).params(extMap).send();
    }

    private void registerImpressions() {
        MopubImpressMgr.registerImpressListener();
    }

    /**
     * Every download goes through here, whether from start, a retry or the connectivity receiver.
     * The network is checked before the loading flag, so an offline call always sets
     * waitingForNetwork, even while a request is in flight.
     */
    private void fetchConfig() {

        if (!NetworkUtil.isConnected(MsSDK.getContext())) {
            waitingForNetwork = true;
            return;
        }
        if (loading) {
            return;
        }
        // The download event is sent only for attempts that really issue a request.
        reportConfigDownload();

        this.loading = true;
        // 正在加载配置时取消重试任务
        if (retryTask != null) {
            ThreadHelper.removeCallbacks(retryTask);
            retryTask = null;
        }
        ConfigRequest.request(new Callback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    loading = false;
                    // Once set, later failures no longer send the failure event.
                    configState = CFG_LOADED;
                    // 更新配置加载时间
                    SettingsReader.putLong(MsSDK.getContext().getApplicationContext(), AdsStrTable.KEY_CONFIG_LOAD_MILLS,
                            System.currentTimeMillis());
                    // Parsed before initAds is posted, so initAds sees the maps and adItems from
                    // this response.
                    parseConfig(response);

                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after every successful fetch, so MoPub initialisation and
                            // finishInit follow each refresh.
                            initAds();
                        }
                    });
                    reportConfigDownloadOk();
                    // Only a success restores the retry budget.
                    resetRetry();
                }catch (Throwable t){
                    LogUtil.log(t.getMessage());
                }
            }

            @Override
            public void onFailed(Exception e) {
                try {
                    loading = false;
                    // The failure event is sent only before the first success; failed refreshes of
                    // a loaded config are not reported but are still retried.
                    if (configState == CFG_NONE) {
                        reportConfigDownloadNok();
                    }
                    scheduleRetry();
                }catch (Throwable t){
                    LogUtil.log(t.getMessage());
                }
            }
        });

    }

    private void initAds() {
        // MoPub is initialised with the key of the first collected item. Rewarded video is parsed
        // before interstitial, so a rewarded item wins; banner items never reach adItems. Without
        // any rewarded or interstitial item, init finishes without MoPub.
        if (adItems.isEmpty()) {
            finishInit();
            return;
        }
        initMoPub(adItems.get(0), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                finishInit();
                registerImpressions();
            }
        });
    }

    /**
     * Returns null when the id is not in the current map; the only stored key is REWARDVIDEO + "_"
     * + the default video key.
     */
    public RewardedVideoConfig getRewardedConfig(String placementId) {
        return rewardedConfigs.get(placementId);
    }

    public InterstitialConfig getInterstitialConfig(String placementId) {
        return interstitialConfigs.get(placementId);
    }

    /**
     * The rewarded or the interstitial placement's config, under the key it is stored with.
     */
    public BaseAdConfig getAdConfig(MsAdType type) {
        // Any type other than REWARDVIDEO, BANNER included, is looked up in the interstitial map.
        return type == MsAdType.REWARDVIDEO
                ? getRewardedConfig(MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO)
                : getInterstitialConfig(MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL);
    }

    public boolean isConfigEnabled() {
        return configEnabled;
    }

    /**
     * Builds one RewardedVideoConfig from the affs array, turning each element into an
     * AdConfigItem with its name, key and raw JSON. The config is stored even when the array is
     * missing or empty, and then it has no items. An element that is not a JSON object throws
     * ClassCastException, which is caught below, and then nothing is stored for rewarded video.
     */
    private void parseRewardedVideo(JSONObject obj, List<String> nets) {
        try {
            BaseAdConfig ac = new RewardedVideoConfig();
            JSONArray jAdvs =  obj.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            ac.setDefaultKey(AdsStrTable.DEFAULT_VIDEO);
            if (jAdvs != null && jAdvs.length() != 0) {
                ArrayList<AdConfigItem> items = new ArrayList<>();
                for (int i = 0; i < jAdvs.length(); i ++){
                    JSONObject advObj = (JSONObject) jAdvs.get(i);
                    String advName = advObj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String advKey = advObj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    // nets is null when called from parseConfig, so this is skipped; given a list,
                    // it collects each network name once.
                    if (nets != null && !nets.contains(advName)){
                        nets.add(advName);
                    }
                    AdConfigItem item = new AdConfigItem(MsAdType.REWARDVIDEO);
                    item.name = advName;
                    item.key = advKey;
                    // 直接序列化配置
                    item.json = advObj.toString();
                    items.add(item);
                }
                ac.setItems(items);
                adItems.addAll(items);
            }
            rewardedConfigs.put(MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO, (RewardedVideoConfig) ac);
        } catch (Throwable e) {
            LogUtil.error("视频广告配置解析时发现异常", e);
        }
    }

    public AdConfig getBannerConfig(String placementId) {
        return bannerConfigs.get(placementId);
    }

    /**
     * The receiver is registered before fetching, so a fetch skipped for lack of network can be
     * resumed. The fetch runs on a worker thread, and any exception it throws is swallowed.
     */
    public void start() {

        this.registerConnectivityReceiver();
        waitForConfigKey();
         ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchConfig();
                }catch (Throwable t){}
            }
        });
    }

    /**
     * 初始化m聚合SDK
     */
    private void initMoPub(AdConfigItem adItem, SdkInitializationListener listener) {
        // The item's key is passed as the ad unit id of MoPub's SDK configuration.
        SdkConfiguration.Builder builder =
                new SdkConfiguration.Builder(adItem.key);
        // MoPub logs at debug level only when the debug switch is on; otherwise the builder's
        // default applies.
        if (DebugSwitch.isDebug()) {
            builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        }
        MoPub.initializeSdk(MsSDK.getContext(), builder.build(), listener);
    }

    /**
     * Reads the retry section's times and its optional limit array in seconds. Each delay is
     * raised to at least 15 s and converted to milliseconds: with times 3 and limit [5, 20, 60],
     * AdManager gets [15000, 20000, 60000].
     */
    private void parseRetryPolicy(AdManager sdk, JSONObject obj) throws JSONException {
        if (obj.has(AdsStrTable.ADS_CFG_KEY_NAME_retry_times)){
            obj = obj.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_retry_times);
        } else {
            return;
        }

        if (obj == null) {
            return;
        }
        // A missing times gives 0; then, if limit is present, an empty delay array is set.
        int times = obj.optInt(AdsStrTable.ADS_CFG_KEY_NAME_times);
        sdk.setRetryTimes(times);
        if (obj.has(AdsStrTable.ADS_CFG_KEY_NAME_limit)){
            JSONArray jlimit = obj.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_limit);
            if (jlimit != null) {
                // One slot per retry; a limit array shorter than times makes getInt throw, and
                // parseConfig then records a failed parse.
                long[] limit = new long[times];
                for (int i = 0; i < times; i ++) {
                    // 广告位加载间隔最小15s
                    if (jlimit.getInt(i) < 15){
                        limit[i] = 15000;
                    } else {
                        limit[i] = jlimit.getInt(i) * 1000;
                    }
                }
                sdk.setRetryDelays(limit);
            }
        }
    }

    private void setConfigEnabled(long log) {
        configEnabled = log > 0;
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeNetworkListener(INetworkListener l) {
        synchronized (networkListeners){
            networkListeners.remove(l);
        }
    }

    /**
     * Builds items the same way as the other formats, but the type comes from the caller and the
     * items are not added to adItems, so banners never drive MoPub init. After the config is
     * stored, pending banner listeners are notified.
     */
    private void parseBanner(MsAdType type, JSONObject obj, List<String> nets) {
        try {
            BaseAdConfig ac = new AdConfig();
            JSONArray jAdvs =  obj.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            ac.setDefaultKey(AdsStrTable.DEFAULT_PLACEMENT);
            if (jAdvs != null && jAdvs.length() != 0) {
                ArrayList<AdConfigItem> items = new ArrayList<>(jAdvs.length());
                for (int i = 0; i < jAdvs.length(); i ++){
                    JSONObject advObj = (JSONObject) jAdvs.get(i);
                    String advName = advObj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String advKey = advObj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (nets != null && !nets.contains(advName)){
                        nets.add(advName);
                    }
                    AdConfigItem item = new AdConfigItem(type);
                    item.name = advName;
                    item.key = advKey;
                    // 直接序列化配置
                    item.json = advObj.toString();
                    items.add(item);
                }
                ac.setItems(items);
            }
            bannerConfigs.put(MsAdType.BANNER + "_" + AdsStrTable.DEFAULT_PLACEMENT, (AdConfig) ac);
            // The list is copied and cleared before the callbacks, so each listener fires once,
            // and one that registers again inside its callback waits for the next banner parse.
            // Listeners are not told when the banner section is missing or parsing throws first.
            if (bannerListeners != null && !bannerListeners.isEmpty()){
                ArrayList<BannerConfigLoadListener> ls = new ArrayList<>(bannerListeners);
                bannerListeners.clear();
                for (BannerConfigLoadListener l : ls) {
                    l.onConfigLoaded();
                }
            }
        } catch (Throwable e) {
            LogUtil.error("banner广告配置解析时发现异常", e);
        }
    }

    public void onIdle() {
    }

    /**
     * Forgets both the foreground and the background bit.
     */
    public void clearAppStatus(){
        appStatusFlags = 0;
    }

    /**
     * When going to the foreground, AdLoadManager is told first; then the state bit is recorded
     * and both the app status listener and AdLoadManager receive the new state.
     */
    public void setAppForeground(boolean fg) {
        if (fg) {
            AdLoadManager.getInstance().onForeground(null);
        }
        int nv = (fg)?ST_FOREGROUND:ST_BACKGROUND;
        // Bits are only ever added here; clearAppStatus is the only reset.
        if ((appStatusFlags & nv) == 0){
            appStatusFlags = appStatusFlags | nv;
        }
        if (appStatusListener != null) {
            appStatusListener.onAppStatusChange(fg);
        }
        AdLoadManager.getInstance().onAppStatusChange(fg);
    }

    /**
     * Single listener slot: setAppStatusListener replaces any previous listener, and null disables
     * notifications.
     */
    public interface AppStatusListener{
        void onAppStatusChange(boolean fg);
    }

    /**
     * Same steps as parseRewardedVideo for the interstitial section, stored under INTERSTITIAL +
     * "_" + the default interstitial key that getAdConfig looks up.
     */
    private void parseInterstitial(JSONObject obj, List<String> nets) {
        try {
            BaseAdConfig ac = new InterstitialConfig();
            ac.setDefaultKey(AdsStrTable.DEFAULT_INTERSTITIAL);
            JSONArray jAdvs =  obj.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            if (jAdvs != null && jAdvs.length() != 0) {
                ArrayList<AdConfigItem> items = new ArrayList<>(jAdvs.length());
                for (int i = 0; i < jAdvs.length(); i ++){
                    JSONObject advObj = (JSONObject) jAdvs.get(i);
                    String advName = advObj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String advKey = advObj.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (nets != null && !nets.contains(advName)){
                        nets.add(advName);
                    }
                    AdConfigItem item = new AdConfigItem(MsAdType.INTERSTITIAL);
                    item.name = advName;
                    item.key = advKey;
                    // 直接序列化配置
                    item.json = advObj.toString();
                    items.add(item);
                }
                ac.setItems(items);
                // Added after the rewarded items, so an interstitial item drives MoPub init only
                // when no rewarded item exists.
                adItems.addAll(items);
            }
            interstitialConfigs.put(MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL, (InterstitialConfig) ac);
        } catch (Throwable e) {
            LogUtil.error("插屏广告配置解析时发现异常", e);
        }
    }

    /**
     * Duplicates are ignored, so a listener is called once per connectivity change.
     */
    public void addNetworkListener(INetworkListener l) {
        synchronized (networkListeners){
            if (!networkListeners.contains(l)) {
                networkListeners.add(l);
            }
        }
    }

    /**
     * The listener is told once, when the next banner config has been parsed.
     */
    public void addBannerConfigLoadListener(BannerConfigLoadListener l) {
        synchronized (bannerListeners) {
            bannerListeners.add(l);
        }
    }

    public void setAppStatusListener(AppStatusListener l) {
        appStatusListener = l;
    }
}
