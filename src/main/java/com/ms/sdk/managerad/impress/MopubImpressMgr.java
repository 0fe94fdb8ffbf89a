/*
 * Bridges MoPub impression callbacks to per-unit listeners. registerImpressListener creates the
 * shared static map and subscribes one listener to ImpressionsEmitter. putListener fills that map
 * by ad unit ID, so it has to be called after registration. Each impression reaches the listener
 * stored for its unit as JSON text, and is dropped when no listener is stored for that unit.
 */
package com.ms.sdk.managerad.impress;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.peldetro.common.tool.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class MopubImpressMgr {

    public interface InnerMopubImpressListener {
        void impress(String unitId,String impressJson);
    }

    /**
     * Keyed by ad unit ID and holds at most one listener per unit; a later putListener call with
     * the same ID replaces the earlier listener.
     */
    private static ConcurrentHashMap<String, InnerMopubImpressListener> impressListeners;

    private static void dispatchImpress(String unitId,String impressJson){
        if (0 == impressListeners.size()) return;
        if (null == impressListeners.get(unitId)) return;

        impressListeners.get(unitId).impress(unitId,impressJson);
    }

    public static void registerImpressListener() {
        impressListeners = new ConcurrentHashMap<>();
        ImpressionsEmitter.addListener(new ImpressionListener() {

            @Override
            public void onImpression(String unitId, ImpressionData impressionData) {
                if(impressionData != null) {
                    LogUtil.log("---impressData is " + impressionData.getJsonRepresentation());
                    dispatchImpress(unitId,impressionData.getJsonRepresentation().toString());
                }else{
                    LogUtil.log(getClass().toString() + "impressionData == null");
                    // A null impression is still dispatched, under the empty unit ID with a fixed
                    // message, so it only reaches a listener registered for the empty string.
                    dispatchImpress("","impressionData is null");
                }
            }
        });
    }


    public static void putListener(String unitId, InnerMopubImpressListener impressListener) {
        impressListeners.put(unitId, impressListener);
    }


}
