/*
 * Builds a debug screen in code. show starts it with the ad type's enum name as an extra. onCreate
 * then looks up that type's placement config in OnlineConfig and gets its request strategy. It
 * lists one text line per network item with its name, unit id and whether the strategy holds a
 * ready ad for it.
 */
package com.ms.sdk.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ms.sdk.adapter.common.AdConfigItem;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.BaseAdConfig;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.strategy.ParallelRequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

/**
 * Debug screen: for one ad type, each configured network with its unit id and whether that item's
 * ad is ready. Built in code, no layout resources.
 */
public class MsDebugActivity extends Activity {
    private static final String EXTRA_AD_TYPE = "ad_type";

    public static void show(Activity activity, MsAdType type) {
        activity.startActivity(new Intent(activity, MsDebugActivity.class).putExtra(EXTRA_AD_TYPE, type.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws if the extra is missing or not an enum name, so the activity must be
        // started through show.
        MsAdType type = MsAdType.valueOf(getIntent().getStringExtra(EXTRA_AD_TYPE));
        BaseAdConfig config = OnlineConfig.getInstance().getAdConfig(type);
        // The factory makes only parallel strategies.
        ParallelRequestStrategy strategy = config == null ? null : (ParallelRequestStrategy) RequestStrategyFactory.getStrategy(config);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        addLine(list, type + ": network / unit id / status");
        // A config with no items shows only the header line.
        if (config != null) {
            for (AdConfigItem item : config.getItems()) {
                addLine(list, item.name + " / " + item.key + " / " + (strategy != null && strategy.isReady(item) ? "ready" : "not ready"));
            }
        } else {
            addLine(list, "no networks configured");
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void addLine(LinearLayout list, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        // Padding is given in pixels, not dp.
        line.setPadding(24, 12, 24, 12);
        list.addView(line);
    }
}
