/*
 * Base for full-screen ad wrappers. It takes a ready adapter out of a RequestStrategy, keeps it as
 * the showing adapter and reports show, click, reward and close events through an IReportEvent
 * chosen by ad type. startLoadCheck stores the caller's callback in pendingAd and polls isAdLoaded
 * every 3 s through loadCheckTask, then hands the callback once to onLoadSuccess or onLoadFailed.
 * takeReadyAdapter sets mShowingAdapter, adId and impressionData, which the createReportEntity
 * methods and ReportAdEvent read afterwards, so those reports depend on an earlier successful
 * take. The strategy is looked up from OnlineConfig on first need and cached in requestStrategy.
 */
package com.ms.sdk.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.BaseAdConfig;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.impress.MopubImpressMgr;
import com.ms.sdk.managerad.report.IReportEvent;
import com.ms.sdk.managerad.report.InterstitialReport;
import com.ms.sdk.managerad.report.ReportEntity;
import com.ms.sdk.managerad.report.RewardVideoReport;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.peldetro.common.SafeRunnable;
import com.peldetro.common.core.helper.ThreadHelper;
import com.peldetro.common.tool.LogUtil;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告相关逻辑的抽象，具体那种类型的广告继承此类
 */
public abstract class MsBaseWrapper<T> {
    public AdAdapter mShowingAdapter;
    protected RequestStrategy<AdAdapter> requestStrategy;
    protected String adPlacement = "";
    protected String adId;
    protected String failReason;
    protected String impressionData;

    private IReportEvent reportEvent;

    /**
     * getAdType runs here, before any subclass constructor body, so its result must not depend on
     * subclass fields. Ad types other than INTERSTITIAL and REWARDVIDEO leave reportEvent null.
     */
    public MsBaseWrapper() {
        if (this.getAdType() == MsAdType.INTERSTITIAL) {
            reportEvent = new InterstitialReport();
        } else if (this.getAdType() == MsAdType.REWARDVIDEO) {
            reportEvent = new RewardVideoReport();
        }

    }

    public abstract MsAdType getAdType();

    public abstract boolean isReady();

    public abstract void setLoadCallback(T callback);
    // 事件处理区域
    /*
     *
     * 触发上报事件的接口
     *
     * */

    public void ReportAdEvent(AdsEvent adsEvent) {
        // Only NT_FOUND reports without a ReportEntity, using just a type key and adPlacement, so
        // it works when no adapter is showing. The other cases build entities from mShowingAdapter
        // and pass null when the entity builders' checks fail.
        switch (adsEvent) {
            case TO_SHOW:
                /*send to_Show report event*/
                reportEvent.reportShow(createReportEntity(joinReadyAffNames()));
                break;

            case NT_FOUND:
                /*send nt_found event*/
                if (getAdType() == MsAdType.REWARDVIDEO) {
                    reportEvent.reportNTFound(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video, adPlacement);
                } else if (getAdType() == MsAdType.INTERSTITIAL) {
                    reportEvent.reportNTFound(AdsStrTable.ADS_MAP_KEY_NAME_interstitial, adPlacement);

                }
                break;
            case FAILED_SHOW:
                /*send failed_show event*/
                reportEvent.reportShowNOk(createReportEntity(failReason));
                break;
            case DID_SHOW:
                /*send did_show event*/
                reportEvent.reportShowOk(createReportEntityWithImpressData(impressionData));
                break;
            case CLICK:
                /*send click event*/
                reportEvent.reportClick(createReportEntityWithImpressData(impressionData));
                break;
            case GIVEN_REWORD:
                /*send given_reward event*/
                reportEvent.reportRewardOk( createReportEntityWithImpressData(impressionData));

                break;
            case CLOSE:

                // CLOSE puts "1" or "0" into the entity's error-message slot, depending on
                // isRewardCallback.
                if (isRewardCallback()) {
                    reportEvent.reportClose( createReportEntity("1"));

                } else {
                    reportEvent.reportClose( createReportEntity("0"));
                }
                break;
        }
    }
    public enum AdsEvent {
        /**
         * Request to show event is triggered when  ad request to show.
         */
        TO_SHOW,
        /**
         * Successfully show event is triggered when ad showing successfully.
         */
        DID_SHOW,
        /**
         * Get reward event is triggered when video ad gave user reward.
         */
        GIVEN_REWORD,
        /**
         * Failed show event is triggered when ad  failed to show.
         */
        FAILED_SHOW,

        NT_FOUND,
        /**
         * Show button triggered click on ad.
         */
        CLICK,
        /**
         * User closed the ad.
         */
        CLOSE
    }
    public abstract boolean isRewardCallback();

    /**
     * 检测传递的参数是否合法
     */
    private String checkParams(AdAdapter adapter, String... params) {
        if (adapter == null) {
            return " adapter is null";
        }
        // Returns a message for the first failing argument only: the index plus " param is null ".
        // For example, with adPlacement "" as params[0] it returns "0 param is null ". An empty
        // result means every argument is present.
        for (int i = 0, length = params.length; i < length; i++) {
            if (TextUtils.isEmpty(params[i])) {
                return i + " param is null ";
            }
        }
        return "";
    }
    /**
     * Joins the ready network names with "|||" and strips the leading separator. For example,
     * {"a","b"} builds "|||a|||b" and becomes "a|||b"; an empty set gives "". Order follows
     * HashSet iteration, and requestStrategy must already be set.
     */
    private String  joinReadyAffNames(){
        String readyNames="";
        String splitTag="|||";
        HashSet<String> keyset = requestStrategy.getReadyAffNames();
        StringBuilder joinReadyAffNames = new StringBuilder() ;
        for (String key : keyset) {
            joinReadyAffNames.append(splitTag);
            joinReadyAffNames.append(key);
        }
        int length = joinReadyAffNames.length();
        if(length<splitTag.length()){
            readyNames="";
        }else {
            readyNames=joinReadyAffNames.substring(splitTag.length());
        }
        return readyNames;
    }
    /**
     * 创建包含基础信息如：affname affpid affAppid cpplacementid 不含impressdata 的建议实体对象
     */
    public ReportEntity createReportEntity() {
        ReportEntity entity;
        // Unlike the overloads, this does no null check, so mShowingAdapter must be non-null.
        entity = new ReportEntity(mShowingAdapter.getConfigItem(), adPlacement, adId);
        return entity;
    }
    /**
     * 创建ReportEntity对象
     * <br>
     * 在认定影响到数据的正确上报的情况下创建失败将返回null
     */
    public ReportEntity createReportEntity(String errorMsg) {
        ReportEntity entity;
        // A null or empty errorMsg is sent as "".
        if(TextUtils.isEmpty(errorMsg)){
            errorMsg="";
        }
        if (mShowingAdapter == null || mShowingAdapter.getConfigItem() == null) {
            return null;
        }
        entity = new ReportEntity(mShowingAdapter.getConfigItem(), adPlacement, adId, errorMsg);
        return entity;
    }
    /**
     * 创建含impressionData 及基础信息的ReportEntity对象 <br>
     * 在认定影响到数据的正确上报的情况下创建失败将返回null
     */
    public ReportEntity createReportEntityWithImpressData(String impressionData) {
        ReportEntity entity;
        String err = "createReportEntityWithImpressData has error :";
        // Requires a showing adapter, a non-empty placement and a non-empty adId. A failure is
        // logged and null is returned instead of an entity.
        String checkResult = checkParams(mShowingAdapter, adPlacement, adId);
        if (!TextUtils.isEmpty(checkResult)) {
            LogUtil.e(err + checkResult);
            return null;
        }

        entity = new ReportEntity(mShowingAdapter.getConfigItem(), adPlacement, adId);
        entity.setImpressionData(impressionData);
        return entity;
    }
    protected String getShowingAdId() {
        // Returns "" rather than null when nothing is showing.
        if (mShowingAdapter != null && mShowingAdapter.getConfigItem() != null) {
            return mShowingAdapter.getConfigItem().key;
        }
        return "";
    }
    protected abstract boolean isAdLoaded();
    protected abstract void onLoadFailed(T callback);

    protected abstract void onLoadSuccess(T callback);

    /**
     * 展示前派发 可重写此方法 取消展示
     *
     * @return false 代表终端展示
     */
    protected boolean canShow() {
        return true;
    }
    // 加载结果检测

    /**
     * 加载结果检测，触发判断加载状态回调。
     */
    //避免多次加载失败回调
    protected AtomicInteger loadRetryCount = new AtomicInteger(0);
    /**
     * Each run either delivers success or reschedules itself 3000 ms later. getAndAdd returns the
     * old count, so runs seeing 0 to 19 reschedule and the run that sees 20 fails. That gives 20
     * waits of 3 s, about 60 s, before onLoadFailed. The count is reset on both outcomes.
     */
    protected SafeRunnable loadCheckTask = new SafeRunnable(new Runnable() {
        public void run() {
            if (isAdLoaded()) {
                LogUtil.i(getAdType() + "LoadCallback, onLoadSuccessed");
                loadRetryCount.set(0);
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read and cleared on the posted thread, so one stored
                        // callback gets at most one result. If startLoadCheck replaced pendingAd
                        // in the meantime, the newest callback receives it.
                        T callback = pendingAd;
                        pendingAd = null;
                        if (callback != null) {
                            onLoadSuccess(callback);
                        }
                    }
                });


            } else {
                int retryCount = loadRetryCount.getAndAdd(1);
                if (retryCount < 20) {
                    //60s检测加载状态
                    ThreadHelper.postDelayed(loadCheckTask, 3000L);
                } else {
                    LogUtil.w(getAdType() + "LoadCallback, onLoadFailed");
                    loadRetryCount.set(0);
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            T callback = pendingAd;
                            pendingAd = null;
                            if (callback != null) {
                                onLoadFailed(callback);
                            }
                        }
                    });
                }
            }
        }
    });
    // 广告点击时间
    protected long lastClickTime;

    /**
     * 加载完成时间
     */
    protected long loadTime;
    protected boolean isLoadTimeout() {
        // Only true once loadTime was set (non-zero) and more than 5000 ms have passed.
        // resetLoadTime turns it off.
        return loadTime > 0 && System.currentTimeMillis() - loadTime > 5000;
    }

    protected void markClickTime() {
        lastClickTime = System.currentTimeMillis();
    }
    protected boolean isClickAllowed() {
        if (System.currentTimeMillis() - lastClickTime < 0) {
            LogUtil.w(" 连续点击播放，忽略此次点击");
            return false;
        }
        return true;
    }
    // 辅助方法

    protected void resetLoadTime() {
        loadTime = 0L;
    }
    /**
     * 延时拉广告(单位：秒)
     */
    protected final void scheduleLoad(int delay) {
        // The delay is in seconds; for example, 2 becomes 2000 ms. This reads the requestStrategy
        // field directly, so it does nothing until findStrategy has set it, or when the SDK
        // context is null.
        if (requestStrategy != null) {
            final Context context = MsSDK.getContext();
            if (context != null) {
                ThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestStrategy.load(context);
                    }
                }, delay * 1000L);
            }
        }
    }
    /**
     * Takes the callback as pendingAd and starts loadCheckTask; asks the strategy to load when
     * nothing is ready.
     */
    protected void startLoadCheck(T callback) {
        pendingAd = callback;
        // A load is requested only when nothing is loaded yet. Polling starts either way.
        if (!isAdLoaded()) {
            scheduleLoad(0);
        }
        // Resetting the count gives each new wait the full 60 s window. The isPending check keeps
        // a second polling chain from starting.
        loadRetryCount.set(0);
        if (!loadCheckTask.isPending()) {
            ThreadHelper.post(loadCheckTask);
        }
    }

    /**
     * The placement's strategy, found through OnlineConfig when needed: SDK init may finish after
     * this object is made.
     */
    private RequestStrategy<AdAdapter> findStrategy() {
        if (requestStrategy == null) {
            BaseAdConfig config = OnlineConfig.getInstance().getAdConfig(getAdType());
            if (config != null) {
                requestStrategy = RequestStrategyFactory.getStrategy(config);
            }
        }
        return requestStrategy;
    }

    protected boolean isStrategyReady() {
        // Calls findStrategy first, which also sets requestStrategy for the second reference.
        return findStrategy() != null && !requestStrategy.getReadyAffNames().isEmpty();
    }

    /**
     * Takes the best ready ad out of the strategy (which loads the next one) as the showing
     * adapter, listens for its impression and reports TO_SHOW with the networks that were ready
     * before the take. Null, after NT_FOUND, when nothing is ready.
     */
    protected AdAdapter takeReadyAdapter() {
        // Names are joined before peek, because peek takes the ad out of the strategy and the
        // report must list what was ready beforehand.
        String readyNames = findStrategy() == null ? null : joinReadyAffNames();
        AdAdapter adapter = readyNames == null ? null : requestStrategy.peek(MsSDK.getContext(), adPlacement, true);
        if (adapter == null) {
            ReportAdEvent(AdsEvent.NT_FOUND);
            return null;
        }
        mShowingAdapter = adapter;
        adId = adapter.getConfigItem().key;
        // Cleared first so a previous ad's impression JSON is never reported for this one. The
        // listener then fills it for later DID_SHOW, CLICK and GIVEN_REWORD reports.
        impressionData = null;
        MopubImpressMgr.putListener(adId, (unitId, impressJson) -> impressionData = impressJson);
        // reportShow is called directly instead of ReportAdEvent(TO_SHOW), which would re-join
        // names after the take.
        reportEvent.reportShow(createReportEntity(readyNames));
        return adapter;
    }

    protected void destroyShowingAdapter() {
        if (mShowingAdapter != null) {
            // Errors from the adapter's destroy are ignored, so the field is still cleared.
            try {
                mShowingAdapter.destroy();
            } catch (Throwable e) {
            }
            mShowingAdapter = null;
        }
    }

    /**
     * The callback waiting for a load result. startLoadCheck writes it, and loadCheckTask reads
     * and clears it.
     */
    protected T pendingAd;
}
