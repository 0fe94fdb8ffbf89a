/*
 * Turns ad lifecycle callbacks into analytics events sent through InitHelper's event builder, one
 * event per call. Subclasses only choose the prefix. Each show, click, close and reward method
 * maps to a fixed action suffix and shares the parameter layout built in send. reportNTFound
 * instead builds its own smaller map from a type name and a unit id.
 */
package com.ms.sdk.managerad.report;

import com.ms.sdk.string.AdsStrTable;
import com.peldetro.common.core.util.InitHelper;

import java.util.HashMap;

/**
 * Sends each report as the event prefix + action (e.g. "_NEW_IL_SHOWOK") with the entity's
 * values; a null entity sends nothing.
 */
abstract class AdEventReport implements IReportEvent {
    /**
     * Prepended unchanged to every action, so it carries its own trailing separator, as _NEW_IL_
     * does.
     */
    private final String prefix;

    AdEventReport(String prefix) {
        this.prefix = prefix;
    }

    private void send(String action, ReportEntity entity) {
        if (entity == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Only the entity is null-checked, so entity.configItem must be non-null here or this line
        // throws.
        params.put("__aff_name", entity.configItem.name);
        params.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, entity.adId);
        params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, entity.adPlacement);
        // When absent, __msg and __s_aff_info are left out of the map rather than sent with null
        // values.
        if (entity.msg != null) {
            params.put("__msg", entity.msg);
        }
        if (entity.impressionData != null) {
            params.put("__s_aff_info", entity.impressionData);
        }
        InitHelper.getInstance().newEvent().name(prefix + action).params(params).send();
    }

    @Override
    public void reportNTFound(String fullName, String unitId) {
        // Has no null check, unlike send: fullName and unitId go into the map as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("__ad_type", fullName);
        params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, unitId);
        InitHelper.getInstance().newEvent().name(prefix + "NTFOUND").params(params).send();
    }

    @Override
    public void reportShowRes(ReportEntity entity) {
        send("SHOWRES", entity);
    }

    @Override
    public void reportShowNOk(ReportEntity entity) {
        send("SHOWNOK", entity);
    }

    @Override
    public void reportShow(ReportEntity entity) {
        send("SHOW", entity);
    }

    @Override
    public void reportShowOk(ReportEntity entity) {
        send("SHOWOK", entity);
    }

    @Override
    public void reportClick(ReportEntity entity) {
        send("CLICK", entity);
    }

    @Override
    public void reportClose(ReportEntity entity) {
        send("CLOSE", entity);
    }

    @Override
    public void reportRewardOk(ReportEntity entity) {
        send("REWARDOK", entity);
    }
}
