/*
 * Renders a settings panel where one seek bar edits three stored danmaku values (speed, size and
 * transparency), one at a time. Tapping one of three image buttons picks the active value.
 * updateView then loads that value from the shared preferences into the bar and highlights the
 * chosen button. When the finger leaves the bar, onStopTrackingTouch saves the progress under the
 * active key and passes it to AppUtils so it takes effect at once. mCurrentTabIndex is the state
 * that ties the buttons, the display and the save together.
 */
package com.mellario.barrage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

public class SettingFragment extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SharedPreferences mSharedPreferences;

    /**
     * Holds one of the TAB_ constants; it is set in initView and onClick and read by updateView
     * and onStopTrackingTouch.
     */
    private int mCurrentTabIndex;

    private SeekBar mSeekBar;

    private ImageView mBtnSwitch;

    private ImageView mRadioSize;

    private ImageView mRadioSpeed;

    private ImageView mRadioAlpha;

    private static final int TAB_SPEED = 0;

    private static final int TAB_SIZE = 1;

    private static final int TAB_ALPHA = 2;

    public SettingFragment(Context context) {
        this(context, null);
    }

    public SettingFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSharedPreferences = AppUtils.getDanmuSettings();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root's own layout params are dropped; the
        // MATCH_PARENT params given to addView make it fill this layout.
        View rootView = inflater.inflate(R.layout.setting_items_layout, null);
        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // initView must run before updateView, because updateView uses the seek bar and buttons
        // that initView looks up.
        initView(rootView);
        updateView();
    }

    private void initView(View rootView) {
        // Speed is the tab shown when the panel first appears.
        mCurrentTabIndex = TAB_SPEED;

        mSeekBar = (SeekBar)rootView.findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mBtnSwitch = (ImageView)rootView.findViewById(R.id.btn_switch);
        updateSwitchButtonState();

        mRadioSize = (ImageView)rootView.findViewById(R.id.radio_size);
        mRadioSize.setOnClickListener(this);
        mRadioAlpha = (ImageView)rootView.findViewById(R.id.radio_alpha);
        mRadioAlpha.setOnClickListener(this);
        mRadioSpeed = (ImageView)rootView.findViewById(R.id.radio_speed);
        mRadioSpeed.setOnClickListener(this);
    }

    private void updateView() {
        // Each branch loads the stored value with its default (transparency 80, size 40, speed
        // 20), gives the active button its _p drawable and gives the other two their _n drawable.
        // The default branch covers TAB_SPEED and any other index.
        switch (mCurrentTabIndex) {
            case TAB_ALPHA:
                mSeekBar.setProgress(mSharedPreferences.getInt("set_trspary", 80));
                mRadioAlpha.setBackgroundResource(R.drawable.btn_alpha_p);
                mRadioSize.setBackgroundResource(R.drawable.btn_size_n);
                mRadioSpeed.setBackgroundResource(R.drawable.btn_speed_n);
                break;
            case TAB_SIZE:
                mSeekBar.setProgress(mSharedPreferences.getInt("set_font", 40));
                mRadioAlpha.setBackgroundResource(R.drawable.btn_alpha_n);
                mRadioSize.setBackgroundResource(R.drawable.btn_size_p);
                mRadioSpeed.setBackgroundResource(R.drawable.btn_speed_n);
                break;
            default:
                mSeekBar.setProgress(mSharedPreferences.getInt("set_speed", 20));
                mRadioAlpha.setBackgroundResource(R.drawable.btn_alpha_n);
                mRadioSize.setBackgroundResource(R.drawable.btn_size_n);
                mRadioSpeed.setBackgroundResource(R.drawable.btn_speed_p);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_alpha:
                mCurrentTabIndex = TAB_ALPHA;
                updateView();
                break;

            case R.id.radio_size:
                mCurrentTabIndex = TAB_SIZE;
                updateView();
                break;

            case R.id.radio_speed:
                mCurrentTabIndex = TAB_SPEED;
                updateView();
                break;

            default:
                break;
        }
    }

    /**
     * Left empty, so nothing is saved while dragging; the value is stored only on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The keys written here must match those read in updateView, or a tab would show its
        // default instead of the saved value.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        switch (mCurrentTabIndex) {
        case TAB_SPEED:
            editor.putInt("set_speed", seekBar.getProgress());
            AppUtils.setDanmakuSpeed(seekBar.getProgress());
            break;

        case TAB_SIZE:
            editor.putInt("set_font", seekBar.getProgress());
            AppUtils.setDanmakuScale(seekBar.getProgress());
            break;

        case TAB_ALPHA:
            editor.putInt("set_trspary", seekBar.getProgress());
            AppUtils.setDanmakuTransparency(seekBar.getProgress());
            break;
        }

        // commit writes synchronously on the calling thread.
        editor.commit();

    }

    /**
     * Shows the close image while danmaku is on and the open image while it is off; it is public
     * so callers can refresh the icon after the state changes.
     */
    public void updateSwitchButtonState() {
        if (AppConfig.isOpenDanmu()) {
            mBtnSwitch.setImageResource(R.drawable.btn_close);
        } else {
            mBtnSwitch.setImageResource(R.drawable.btn_open);
        }
    }
}
