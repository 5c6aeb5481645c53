/*
 * Builds its screen in code, with no layout resource, as a centred vertical column showing the app
 * name and a version line.
 */
package com.mellario.barrage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

/**
 * 关于: the app's name and installed version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted and rounded to pixels, used on all four sides.
        int padding = DensityUnits.dip.toPx(16);
        layout.setPadding(padding, padding, padding, padding);

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(20);
        layout.addView(name);

        TextView version = new TextView(this);
        // The version line is the app_version label followed by the versionName read from this
        // app's own package info.
        version.setText(getString(R.string.app_version)
                + AppUtils.getPackageInfo(this, getPackageName()).versionName);
        layout.addView(version);

        setContentView(layout);
    }
}
