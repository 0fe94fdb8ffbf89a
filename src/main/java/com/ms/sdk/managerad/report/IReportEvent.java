/*
 * Declares the callbacks that receive ad lifecycle reports, one per event from show result through
 * click, close and reward; every one takes a ReportEntity except the not-found report, which takes
 * a full name and a unit ID.
 */
package com.ms.sdk.managerad.report;

public interface IReportEvent {
    void reportNTFound(String fullName,String unitId);

    void reportShowRes(ReportEntity entity);

    void reportShowNOk(ReportEntity entity);

    // 展示露出
    void reportShow(ReportEntity entity);

    // 广告展示成功的时候调用
    void reportShowOk(ReportEntity entity);

    // 点击行为
    void reportClick(ReportEntity entity);

    void reportClose(ReportEntity entity);
    // 关闭后有奖励，调用
    void reportRewardOk(ReportEntity entity);

}
