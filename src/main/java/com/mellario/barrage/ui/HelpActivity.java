/*
 * Builds in code a column with a title, the missing-permission warning and a button; a click opens
 * the system's details page for this app, where the permission is granted.
 */
package com.mellario.barrage.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

/**
 * 帮助: the danmaku float needs the floating-window permission, and the button opens this app's
 * system settings page where it is granted. Once this has been shown, MainActivity no longer
 * reminds the user.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUnits.dip.toPx(16);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.help);
        title.setTextSize(20);
        layout.addView(title);

        TextView info = new TextView(this);
        info.setText(R.string.danmu_no_permission_warning);
        // The same 16 dp padding above and below keeps the warning apart from the title and the
        // button.
        info.setPadding(0, padding, 0, padding);
        layout.addView(info);

        Button button = new Button(this);
        button.setText(R.string.how_to_set);
        button.setOnClickListener(this);
        layout.addView(button);

        setContentView(layout);
        // The flag is stored as soon as the screen is created, whether or not the button is ever
        // pressed.
        AppConfig.setXiaomiSeted(true);
    }

    @Override
    public void onClick(View v) {
        // Uri.fromParts builds a package URI naming this app, so the settings page that opens is
        // this app's own.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
