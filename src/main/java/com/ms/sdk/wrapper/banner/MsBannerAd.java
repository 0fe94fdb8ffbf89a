/*
 * Banner placement. init reads the banner config, creates the container and registers an
 * impression listener. It then posts loadTask after 2 s, which creates one adapter per config item
 * and starts them all loading. The config list index acts as priority: showAdapter replaces the
 * shown ad only with a lower index, and currentIndex starts at 99. Failed loads retry through
 * scheduleReload, with per-index counts capped by AdManager. When offline, the object listens for
 * the network and reposts loadTask on recovery. SHOW, SHOWOK and CLICK go out through
 * reportBannerEvent.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import common.network.util.NetworkUtil;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerFactory;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.base.BannerAdapter;
import com.ms.sdk.adapter.common.AdConfigItem;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.core.manager.AdManager;
import com.ms.sdk.managerad.config.AdConfig;
import com.ms.sdk.managerad.config.INetworkListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.util.ScreenUtil;
import com.peldetro.common.SafeRunnable;
import com.peldetro.common.core.helper.ThreadHelper;
import com.peldetro.common.core.util.InitHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.tool.LogUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 横幅广告类型对象，用于加载并处理针对特定广告位的加载、点击事件、展示事件的处理。
 */
abstract class MsBannerAd implements INetworkListener {
    enum BannerActionEnum {
        SHOW,
        SHOWOK,
        CLICK
    }

    public void destroy() {
        // The flags are set at once, so a pending showAdapter or showBanner returns early. Adapter
        // and view teardown is posted to the ThreadHelper thread.
        setHiden(true);
        destroyed = true;
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (currentAdapter != null) {
                    currentAdapter.destroy();
                    currentAdapter = null;
                }

                if (parentView != null) {
                    parentView.clearAnimation();
                    parentView.setVisibility(View.GONE);
                    parentView.removeAllViews();
                    parentView = null;
                    LogUtil.d("MsBannerAd destroy() mParentView call removeAllViews() ");

                }
            }
        });
        ThreadHelper.removeCallbacks(loadTask);
        retryCounts.clear();
        LogUtil.d("MsBannerAd destroy() at: " + placementId);
        if (impressionListener != null) {
            ImpressionsEmitter.removeListener(impressionListener);
            impressionListener = null;
        }
    }
    public View getBannerView() {

        // The container is created on first call even without config. Off the main thread it is
        // returned without the config check.
        if (parentView == null) {
            parentView = new RelativeLayout(contextRef.get());
        }
        // 检测是否在主线程调用
        if (!ThreadHelper.isMainThread()) {
            Log.w(AdManager.getLogTag(), "请在UI线程调用关于banner广告的方法");

            return parentView;

        }
        try {
            if (adConfig == null) {
                parentView.setVisibility(View.GONE);
                return parentView;
            }
            return parentView;

        } catch (Throwable _e) {
            return parentView;

        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkUp, boolean isFirstLoad) {
        // Only network-up events act. loadTask is reposted after 300 ms if a load was skipped
        // while offline, or on first load. The listener is then removed, and configRequested
        // cleared, so a later offline load can register again.
        if (isNetworkUp) {
            if (pendingNetworkRetry) {
                pendingNetworkRetry = false;
                if (!loadTask.isPending()) {
                    ThreadHelper.removeCallbacks(loadTask);
                    ThreadHelper.postDelayed(loadTask, 300);
                }
            } else if (isFirstLoad && !loadTask.isPending()) {
                ThreadHelper.removeCallbacks(loadTask);
                ThreadHelper.postDelayed(loadTask, 300);
            }
            configRequested = false;
            OnlineConfig.getInstance().removeNetworkListener(this);
        }
    }
    public void reloead() {
        if (currentAdapter != null && !destroyed) {
            currentAdapter.reload();
        }
    }
    public void setBannerAdListener(MsBannerAdListener bannerListener) {
        this.bannerListener = bannerListener;
    }
    public void setHiden(boolean hide) {
        hidden = hide;
    }
    /**
     * The listener and the SHOW report run even when hidden; only the visibility depends on
     * hidden. Nothing runs once the banner is destroyed.
     */
    private void showBanner() {
        if (destroyed) {
            return;
        }
        LogUtil.d("MsBannerAd: " + placementId + ", set banner to visible, isHiden:" + hidden);
        if (!hidden) {
            parentView.setVisibility(View.VISIBLE);
        }
        if (bannerListener != null) {
            bannerListener.onDisplayed();
        }
        reportBannerEvent(BannerActionEnum.SHOW);

    }

    String placementId;
    private boolean destroyed;
    private boolean hidden;
    protected MsBannerAd(Activity activity, String placementId) {
        // The activity is held weakly, so the banner does not keep it alive.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        contextRef = new WeakReference<Context>(activity);
        this.placementId = placementId;
        init();
    }
    protected abstract MsAdType getAdType();
    private boolean pendingNetworkRetry;

    private boolean configRequested;
    private WeakReference<Context> contextRef;
    private void loadAdapters() {
        // 万一没有网络则监听网络恢复

        boolean isNetWork = NetworkUtil.isConnected(MsSDK.getContext());
        // configRequested keeps an offline placement from registering its network listener more
        // than once.
        if (!isNetWork) {
            pendingNetworkRetry = true;
            if (!configRequested) {
                configRequested = true;
                OnlineConfig.getInstance().addNetworkListener(this);
            }
            return;
        }

        ArrayList<AdConfigItem> items = adConfig.getItems();

        // The list position i is the priority index that showAdapter compares against
        // currentIndex.
        for (int i = 0; i < items.size(); i++) {
            AdConfigItem configItem = items.get(i);
            final BannerAdapter adapter = BannerFactory.createAdapter(contextRef.get(), configItem.name);

            // Items with no matching adapter are skipped, and their index stays unused.
            if (adapter == null) {
                LogUtil.error("MsBannerFactory return null with: " + configItem.name, null);
                continue;
            }

            adapter.setConfigItem(configItem);
            adapter.setAdType(getAdType());
            adapter.setBannerListener(new MsBannerListener() {
                @Override
                public void onClicked() {
                    LogUtil.d("MsBannerAd: " + placementId + " onClicked " + adapter.getConfigItem().name);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerListener != null) {
                                bannerListener.onClicked();
                            }
                        }
                    });
                    reportBannerEvent(BannerActionEnum.CLICK);
                }
            });
            loadAdapter(i, adapter);
        }

    }

    /**
     * 配置项
     */
    private AdConfig adConfig;
    private String impressionJson = "";

    protected MsBannerAd(Context context, String placementId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Non-Activity contexts are replaced by the SDK's context before being held weakly.
        if (!(context instanceof Activity)) {
            context = MsSDK.getContext();
        }
        contextRef = new WeakReference<Context>(context);
        this.placementId = placementId;
        init();
    }

    private MsBannerAdListener bannerListener;
    /**
     * 当前已完成加载的广告适配器
     */
    private BannerAdapter currentAdapter;

    /**
     * 放置广告的容器
     */
    private RelativeLayout parentView;

    /**
     * 99 stands for nothing shown yet, so any index from 0 to 98 can show first. A lower index
     * later replaces the current one.
     */
    private int currentIndex = 99;
    /**
     * 尝试次数 键为索引 值为尝试次数
     */
    SparseIntArray retryCounts = new SparseIntArray(5);
    private ImpressionListener impressionListener = new ImpressionListener() {
        @Override
        public void onImpression(String adUnitId, ImpressionData impressionData) {
            // An impression counts if its unit id equals the key of any config item, not only the
            // showing one. The last match's JSON is kept for SHOWOK and CLICK.
            if (impressionData != null) {
                LogUtil.d("---impressData is " + impressionData.getJsonRepresentation());
                boolean match = false;
                for (AdConfigItem item : adConfig.getItems()) {
                    if (item.key.equals(adUnitId)) {
                        match = true;
                    }
                }
                if (!match) {
                    return;
                }
                impressionJson = impressionData.getJsonRepresentation().toString();
                reportBannerEvent(BannerActionEnum.SHOWOK);

            } else {
                LogUtil.d(getClass().toString() + "impressionData == null");
            }
        }
    };
    private SafeRunnable loadTask = new SafeRunnable(new Runnable() {
        @Override
        public void run() {
            try {
                loadAdapters();
            } catch (Throwable e) {
            }
        }
    });

    /**
     * 初始化配置信息
     */
    void init() {
        try {
            // Every placement uses the default placement's config, keyed by the ad type and
            // DEFAULT_PLACEMENT joined with "_"; placementId stays as the constructor received it.
            adConfig = OnlineConfig.getInstance().getBannerConfig(getAdType() + "_" + AdsStrTable.DEFAULT_PLACEMENT);
            if (adConfig == null) {
                LogUtil.d("没有配置banner广告 ");
                return;
            }
            if (parentView == null) {
                parentView = new RelativeLayout(contextRef.get());
            }
            registerImpressionListener();
            // The 2000 ms delay is the first load attempt. isPending avoids queuing a duplicate.
            if (!loadTask.isPending()) {
                ThreadHelper.postDelayed(loadTask, 2000);
            }
        } catch (Throwable e) {
            LogUtil.e("横幅广告位"+placementId+"初始化发生错误，请稍后重试" + e.getMessage());
        }
    }
    private void registerImpressionListener() {
        ImpressionsEmitter.addListener(impressionListener);
    }

    final void scheduleReload(final int index, final BannerAdapter adapter, long extraDelay) {
        int maxRetryCount = AdManager.getInstance().getMaxRetryCount();
        int retryCount;
        // A missing index counts as 0 tries. For example, with a maximum of 3, tries 0, 1 and 2
        // schedule a reload and the fourth failure stops. The interval uses the count before
        // increment, plus extraDelay. Counts reset only in onLoaded or destroy.
        if (retryCounts.indexOfKey(index) >= 0) {
            retryCount = retryCounts.get(index);
        } else {
            retryCount = 0;
        }

        //重试超过  最大次数则不再重试
        if (retryCount >= maxRetryCount) {
            return;
        }

        long interval = AdManager.getInstance().getRetryDelay(retryCount);

        ++retryCount;
        //记录尝试次数
        retryCounts.put(index, retryCount);

        //尝试加载
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdapter(index, adapter);
            }
        }, interval + extraDelay);
    }

    private void loadAdapter(final int index, final BannerAdapter adapter) {
        // A loading or already-loaded adapter is skipped, so scheduling the same index twice is
        // harmless.
        if (adapter.isLoading() || adapter.isLoaded()) {
            return;
        }
        ThreadHelper.execute(new BannerLoadTask(this, adapter, index));
    }
    /**
     * 展示已加载的广告
     */
    final void showAdapter(final int index, final BannerAdapter adapter) {
        try {
            if (parentView == null) {
                return;
            }
            // 如果广告位已销毁，或者索引不小于当前激活广告索引，则无需广告
            if (destroyed || index >= currentIndex) {
                return;
            }
            parentView.removeAllViews();
            if (currentAdapter != null) {
                currentAdapter.destroy();
            }

            currentIndex = index; //当前成功加载的广告的索引
            currentAdapter = adapter;
            // The ad view is centered horizontally at 50 dp high with wrap-content width.
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    ScreenUtil.dpToPx(contextRef.get(), 50));
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            parentView.addView(adapter.getView(), adParams);
            // The listener callback, the SHOW report and visibility all wait 3 s after the view is
            // added.
            ThreadHelper.postDelayed(new SafeRunnable(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            }), 3000L);

        } catch (Throwable t) {

        }
    }
    /**
     * Every failure while reporting is swallowed. aff_info is added only when the unit id (key) is present.
     * SHOWOK and CLICK also carry the last matching impression JSON, which is "" before the first
     * one arrives.
     */
    private void reportBannerEvent(BannerActionEnum action) {
        try {
            HashMap<String, String> params = new HashMap<>();
            if (currentAdapter != null && currentAdapter.getConfigItem() != null && currentAdapter.getConfigItem().key != null) {
                // The unit id is URL-encoded with the shared encoding constant. The placement id
                // fills both the ad id and the cp ad id keys.
                params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(currentAdapter.getConfigItem().key, PrivacyPrefKeys.ENCODING));
            }

            params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, placementId);
            params.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, placementId);

            switch (action) {
                case SHOW: {
                    InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOW).params(params).send();
                    break;
                }
                case SHOWOK: {
                    params.put("__s_aff_info", URLEncoder.encode(impressionJson, PrivacyPrefKeys.ENCODING));
                    InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOWOK).params(params).send();
                    break;
                }

                case CLICK: {
                    params.put("__s_aff_info", URLEncoder.encode(impressionJson, PrivacyPrefKeys.ENCODING));
                    InitHelper.getInstance().newEvent().name(AdsStrTable.ADS_KEY_NAME__NEW_BRA_CLICK).params(params).send();
                    break;
                }
            }
        } catch (Throwable _e) {
        }
    }
}
