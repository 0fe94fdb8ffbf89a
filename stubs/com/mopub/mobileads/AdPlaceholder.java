// Stand-in for the MoPub ad service (not on Maven Central): the placeholder ad that MoPubInterstitial,
// MoPubRewardedVideo and MoPubView show, and the impression each emits.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

final class AdPlaceholder {
    /** Blue ad area with white text, amber buttons with black text. */
    private static final int AD_COLOUR = 0xFF1565C0;
    private static final int BUTTON_COLOUR = 0xFFFFC107;

    private final Dialog dialog;
    private final LinearLayout buttons;

    /** A full-screen dialog whose ad area runs clicked; closing it in any way runs closed. */
    AdPlaceholder(Activity activity, Runnable clicked, Runnable closed) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = adArea(activity);
        ad.setOnClickListener(v -> clicked.run());
        buttons = new LinearLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> closed.run());
    }

    /** Adds a button that runs action (if any) and then closes the dialog. */
    AdPlaceholder button(String text, Runnable action) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(BUTTON_COLOUR);
        button.setOnClickListener(v -> {
            if (action != null) {
                action.run();
            }
            dialog.dismiss();
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(8, 8, 8, 8);
        buttons.addView(button, params);
        return this;
    }

    void show() {
        dialog.show();
    }

    /** The ad area: a solid colour with the word "Ad". */
    static TextView adArea(Context context) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextSize(24);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(AD_COLOUR);
        return ad;
    }

    /** Sends one impression of this unit and format, with a fresh impression id, to ImpressionsEmitter. */
    static void emitImpression(String adUnitId, String format) {
        ImpressionsEmitter.send(adUnitId, new ImpressionData(new JSONObject(Map.of("adunit_id", adUnitId,
                "network", "mopub", "format", format, "impression_id", UUID.randomUUID().toString()))));
    }
}
