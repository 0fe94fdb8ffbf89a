/*
 * Unity-facing entry points that find the running Unity player by reflection and connect the SDK
 * to it. initSDK stores the target game object and function names, makes sure an Activity is
 * known, then binds the SDK with invokeCallback, which packs each engine event into JSON and calls
 * the SendMessage method that was found. The Activity lookup tries the Unity player's
 * current-activity field, then any of its fields of the configured app class type, and finally
 * falls back to whichever framework activity is unpaused. The consent methods turn GDPR status
 * ordinals into enums and pass them to MsSDK.
 */
package com.ms.sdk.unity;

import android.app.Activity;

import com.ms.sdk.MsSDK;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.string.AdsStrTable;
import com.peldetro.common.tool.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class MsPolyProxy extends MsBaseProxy {
    /**
     * Set together with sendMessageMethod when a player field is found; while both are null,
     * invokeCallback drops every event.
     */
    private static Object engineObject = null;
    private static Method sendMessageMethod = null;

    /**
     * Set by initSDKNative; every callback goes to this object and method, so initSDK has to run
     * before any event can reach the game.
     */
    private static String gameObjectName;
    private static String gameFunctionName;

    private static MsPolyProxyCallback invokeCallback = new MsPolyProxyCallback(){
        @Override
        public void invokeUnitySendMessage(String functionName, String message, String parameter) {
            if (null != sendMessageMethod) {
                try {
                    // Example: function MS_Init_Complete with message success and an empty
                    // parameter becomes one JSON object with these three entries; the message
                    // key's name comes from AdsStrTable.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callbackMessageKeyFunctionName", functionName);
                    jsonObject.put(AdsStrTable.ADS_UNITY_KEY_message, message);
                    jsonObject.put("callbackMessageKeyParameter", parameter);
                    String info = jsonObject.toString();
                    sendMessageMethod.invoke(engineObject, gameObjectName, gameFunctionName, info);
                    unityLogi(TAG, AdsStrTable.ADS_UNITY_KEY_invokeUnitySendMessage + info);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private static void ensureActivity() {
        // When an Activity is already held, neither the Unity player nor its SendMessage method is
        // looked up.
        if (null != getActivity()){
            return;
        }

        findUnityPlayerActivity();

        if (null == getActivity()) {
            // Unity游戏无法获取引擎启动的Activity对象时，走保底策略，使用当前运行的Activity对象
            setActivity(getCurrentActivity());
        }
    }

    private static void findUnityPlayerActivity(){

        try{
            // A missing Unity player class throws here and ends the lookup through the outer
            // catch, which leaves the fallback in ensureActivity to run.
            Class unityPlayerClass = Class.forName(AdsStrTable.ADS_UNITY_PLAER_CLASS);
            if (null == unityPlayerClass) {
                return;
            }

            Object unityPlayer = null;
            Field currentActivityField = unityPlayerClass.getDeclaredField(AdsStrTable.ADS_UNITY_ACTIVITY_CURRENT);
            currentActivityField.setAccessible(true);
            Activity activityInstance = null;
            // Reads the field statically, since the instance passed is null.
            Object object = currentActivityField.get(activityInstance);
            if (object instanceof Activity) {
                setActivity((Activity) object);
            } else {
                // Used when the named field holds no Activity: the first declared field whose type
                // name equals the configured app class name is read instead.
                Field[] fields = unityPlayerClass.getDeclaredFields();
                if (null != fields) {
                    for (Field field : fields) {
                        Class fieldType = field.getType();
                        String fieldTypeName = fieldType.getName();

                        if (fieldTypeName.equals(AdsStrTable.ADS_ANDROID_APP_CLASS)) {
                            field.setAccessible(true);
                            Activity activity = (Activity) field.get(activityInstance);
                            setActivity(activity);
                            break;
                        }
                    }
                }
            }

            // Second phase: walk the Activity's class and its superclasses for a field whose type
            // is the Unity player class. The break only ends the scan of the current class, so the
            // walk goes on upward and a later match in a superclass overwrites an earlier one.
            Activity activity = MsBaseProxy.getActivity();
            if (activity != null) {
                Class activityClz = activity.getClass();
                while(activityClz != null ) {
                    try{
                        Field[] fields = activityClz.getDeclaredFields();
                        if (null != fields) {
                            for (Field field : fields) {
                                Class fieldType = field.getType();
                                String fieldTypeName = fieldType.getName();

                                if (AdsStrTable.ADS_UNITY_PLAER_CLASS.equals(fieldTypeName)) {
                                    field.setAccessible(true);
                                    unityPlayer = field.get(activity);
                                    break;
                                }
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }

                    activityClz = activityClz.getSuperclass();
                }

                if ( null != unityPlayer ) {
                    Class unityClz = unityPlayer.getClass();
                    Method[] methods = unityClz.getDeclaredMethods();

                    if (null != methods) {

                        // Takes the first declared method with the configured name, whatever its
                        // parameters; invokeCallback later calls it with three strings.
                        for (Method method : methods) {
                            String methodName = method.getName();
                            if (methodName.equals(AdsStrTable.ADS_UNITY_PLAER_SENDMESSAGE)) {
                                sendMessageMethod = method;
                                sendMessageMethod.setAccessible(true);
                                engineObject = unityPlayer;
                                break;
                            }
                        }
                    }
                }
            }
            if ( null != sendMessageMethod){
                // The engine type becomes 11 only when a SendMessage method was found; otherwise
                // it keeps its previous value.
                MsBaseProxy.setGameEngineType(11);
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * True whenever any Activity is held, whether it came from the Unity player or from the
     * unpaused-activity fallback.
     */
    public static boolean isUnityGame() {
        return  (null != MsBaseProxy.getActivity());
    }

    public static String initSDK(String gameObjectName, String gameFunctionName) {
        return MsPolyProxy.initSDKNative(gameObjectName, gameFunctionName);
    }

    /**
     * On failure no binding happens and events have no path to the game, though the names are
     * already stored; the returned string only reports which case occurred.
     */
    public static String initSDKNative(String gameObjectName, String gameFunctionName) {
        unityLogi(TAG, "iniSDK, sGameObjectName :" + gameObjectName);
        unityLogi(TAG, "iniSDK, sGameFunctionName :" + gameFunctionName);

        MsPolyProxy.gameObjectName = gameObjectName;
        MsPolyProxy.gameFunctionName = gameFunctionName;

        ensureActivity();
        Activity activity = MsBaseProxy.getActivity();
        String result = "";
        if ( null != activity ) {
            MsBaseProxy.bindSDKWithPolyProxyCallback(activity, invokeCallback);
            result = "---- unity ini MsSDK Susscess-----";
        }else {
            result = "---- unity init MsSDK Fail-----";
        }
        return result;
    }

    public static void grantConsent() {
        // Passes GDPR ordinal 0 with accepted ordinal 1; revokeConsent passes denied ordinal 2
        // instead.
        setPrivacyStatus(PrivacyManager.AccessPrivacyNameEnum.GDPR.ordinal(),PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted.ordinal());
    }

    public static void revokeConsent() {
        setPrivacyStatus(PrivacyManager.AccessPrivacyNameEnum.GDPR.ordinal(),PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied.ordinal());
    }

    /**
     * Takes raw ordinals: an unknown policy ordinal is logged and then passed on as a null type,
     * and any status other than 1 or 2 becomes unknown.
     */
    private static void setPrivacyStatus(int accessPrivacyOrdinal,int status) {
        ensureActivity();

        Activity activity = getActivity();
        if ( null == activity ) {
            return;
        }

        PrivacyManager.AccessPrivacyNameEnum eType = PrivacyManager.privacyNameFromOrdinal(accessPrivacyOrdinal);
        PrivacyManager.AccessPrivacyInfoStatusEnum eStatus = PrivacyManager.statusFromOrdinal(status);

        if ( null == eType ){
            // 未注册的隐私政策类型
            unityLogi(TAG, "Fail to Call setAccessPrivacyInfoStatus, because unkonwn privacy");
        }

        MsSDK.setAccessPrivacyInfoStatus(activity.getApplicationContext(),eType, eStatus);
    }

    /**
     * Returns the unknown ordinal 0 when no Activity can be found; otherwise returns the ordinal
     * of the status MsSDK reports, with a null type passed for an unrecognized policy ordinal.
     */
    public static int getAccessPrivacyInfoStatus(int accessPrivacyOrdinal) {
        ensureActivity();
        Activity activity = MsBaseProxy.getActivity();
        if ( null == activity ) {
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown.ordinal();
        }

        PrivacyManager.AccessPrivacyNameEnum eType = PrivacyManager.privacyNameFromOrdinal(accessPrivacyOrdinal);
        if ( null == eType ){
            // 未注册的隐私政策类型
            unityLogi(TAG, "Fail to Call setAccessPrivacyInfoStatus, because unkonwn privacy");
        }

        PrivacyManager.AccessPrivacyInfoStatusEnum status = MsSDK.getAccessPrivacyInfoStatus(activity.getApplicationContext(),eType);

        return status.ordinal();
    }

    public static void unityLogi(String TAGU, String info) {
        LogUtil.log(TAGU + info);
    }
}
