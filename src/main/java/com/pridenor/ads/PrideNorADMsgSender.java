package com.pridenor.ads;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends each ad event to the Unity game object "PrideNorADS" as one JSON string, e.g.
 * {"sdk":"upltv","type":"Insert","msg":"Ad_Loaded","id":"il-1"}.
 */
public class PrideNorADMsgSender {
    private static final String UNITY_OBJECT = "PrideNorADS";
    private static final String UNITY_METHOD = "OnADMessage";

    public static void SendADMessageToUnity(String sdk, AdType type, ADMessage msg, String id) {
        send(sdk, type, msg, id);
    }

    /**
     * Init messages carry no ad type.
     */
    public static void SendInitMessageToUnity(String sdk, ADMessage msg, String id) {
        send(sdk, null, msg, id);
    }

    private static void send(String sdk, AdType type, ADMessage msg, String id) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sdk", sdk);
        if (type != null) {
            m.put("type", type.name());
        }
        m.put("msg", msg.name());
        m.put("id", id);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, new JSONObject(m).toString());
    }
}
