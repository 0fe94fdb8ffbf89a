package privacy.policy.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldetro.common.tool.LogUtil;
import com.peldetro.sdk.utils.OpenTextHandle;

/**
 * Opens the privacy policy page in the browser.
 */
public class PrivacyPolicyHelper {

    private static final String POLICY_URL = "http://www.adsdk.example/policy";

    /**
     * Starts from the context OpenTextHandle holds; before AccessPrivacyInfoManager.init has given
     * it one, the page is not opened and this is logged.
     */
    public static void showPrivacyPolicy() {
        Context context = OpenTextHandle.getContext();
        if (context == null) {
            LogUtil.w("no context yet, privacy policy not opened");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(POLICY_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
