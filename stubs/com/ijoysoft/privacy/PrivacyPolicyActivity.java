// A small stand-in for the privacy-policy screen of the maker's library, written from its callers.
package com.ijoysoft.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the policy title and its address as a link. Views are built in code.
 */
public class PrivacyPolicyActivity extends Activity {

    private static final String EXTRA_PARAMS = "privacy_params";

    public static void start(Context context, PrivacyParams params) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyParams params = (PrivacyParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params == null) {
            params = new PrivacyParams();
        }
        boolean chinese = Locale.CHINESE.getLanguage().equals(getResources().getConfiguration().locale.getLanguage());
        String url = chinese && params.getUrlCn() != null ? params.getUrlCn() : params.getUrl();

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setText(params.getTitle());
        layout.addView(titleView);

        TextView urlView = new TextView(this);
        urlView.setPadding(0, padding, 0, 0);
        urlView.setText(url);
        Linkify.addLinks(urlView, Linkify.WEB_URLS);
        layout.addView(urlView);

        setContentView(layout);
        if (params.getTitle() != null) {
            setTitle(params.getTitle());
        }
    }
}
