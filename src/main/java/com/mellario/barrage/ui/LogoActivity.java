/*
 * Builds a three-page start guide inside a Screen container: a plain first page, a second page
 * with four sliding images, and a third with three sliding images and a button that enters the
 * main screen. initAnimation must run before initView, because the page builders start the
 * TranslateAnimation fields and those would still be null otherwise. Pages are appended in the
 * order createPages calls them. The button opens MainActivity, records in AppConfig that the start
 * page need not be shown, then closes this activity.
 */
package com.mellario.barrage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.widget.OnScreenChangedListener;
import com.mellario.barrage.widget.Screen;
import com.mellario.opensky.barrage.R;

/**
 * 应用启动界面
 * 
 */
public class LogoActivity extends Activity implements OnScreenChangedListener {

  /**
   * Holds the guide pages; this activity registers as its screen-change listener, but the callback
   * does nothing.
   */
  private Screen mScreen;

  private ImageView mActor1;
  private ImageView mActor2;
  private ImageView mActor3;
  private ImageView mActor4;
  private ImageView mActor5;
  private ImageView mActor6;
  private ImageView mActor7;

  /**
   * One animation per image, all built in initAnimation and started when their page is inflated.
   */
  private TranslateAnimation mAnimation1;
  private TranslateAnimation mAnimation2;
  private TranslateAnimation mAnimation3;
  private TranslateAnimation mAnimation4;
  private TranslateAnimation mAnimation5;
  private TranslateAnimation mAnimation6;
  private TranslateAnimation mAnimation7;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logo_start);
    initAnimation();
    initView();
  }

  /**
   * Page changes need no reaction here, so the callback body is empty.
   */
  @Override
  public void onScreenChanged(int screenNum, int oldScreenNum) {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the bounce-back and scroll-to listeners on the container when the activity goes away.
    if (mScreen != null) {
      mScreen.setOnBounceBackListener(null);
      mScreen.setOnScrollToListener(null);
    }
  }

  private void initView() {
    mScreen = (Screen) findViewById(R.id.content);
    mScreen.addOnScreenChangedListener(this);
    createPages();
  }

  /**
   * The null check skips pages if the container was never found; otherwise each view is appended
   * after the pages already added.
   */
  private void addItem(View v) {
    if (mScreen != null) {
      mScreen.addView(v);
    }
  }

  private View createPageOne() {
    LayoutInflater inflater = getLayoutInflater();
    // Inflated without a parent, so the page is attached only when addItem adds it to the
    // container.
    return (LinearLayout) inflater.inflate(R.layout.startpage1, null);
  }

  private View createPageTwo() {
    LayoutInflater inflater = getLayoutInflater();
    LinearLayout ll = null;
    ll = (LinearLayout) inflater.inflate(R.layout.startpage2, null);
    if (ll != null) {
      mActor1 = (ImageView) ll.findViewById(R.id.actor1);
      // Each image starts its looping slide as soon as its page is built, before the user scrolls
      // to it.
      mActor1.startAnimation(mAnimation1);

      mActor2 = (ImageView) ll.findViewById(R.id.actor2);
      mActor2.startAnimation(mAnimation2);

      mActor3 = (ImageView) ll.findViewById(R.id.actor3);
      mActor3.startAnimation(mAnimation3);

      mActor4 = (ImageView) ll.findViewById(R.id.actor4);
      mActor4.startAnimation(mAnimation4);
    }
    return ll;
  }

  private View createPageThree() {
    LayoutInflater inflater = getLayoutInflater();
    LinearLayout ll = null;
    ll = (LinearLayout) inflater.inflate(R.layout.startpage3, null);
    if (null != ll) {
      mActor5 = (ImageView) ll.findViewById(R.id.actor5);
      mActor5.startAnimation(mAnimation5);

      mActor6 = (ImageView) ll.findViewById(R.id.actor6);
      mActor6.startAnimation(mAnimation6);

      mActor7 = (ImageView) ll.findViewById(R.id.actor7);
      mActor7.startAnimation(mAnimation7);

      // The button's visibility is forced to VISIBLE in code, whatever the layout sets.
      Button mgoToHome = (Button) ll.findViewById(R.id.goto_home);
      mgoToHome.setVisibility(View.VISIBLE);
      mgoToHome.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent i = new Intent(LogoActivity.this, MainActivity.class);
          startActivity(i);
          // The flag is cleared only when the user taps this button, so leaving the guide any
          // other way does not update it.
          AppConfig.setNeedShowStartPage(false);
          finish();
        }
      });
    }
    return ll;
  }

  private void createPages() {
    addItem(createPageOne());
    addItem(createPageTwo());
    addItem(createPageThree());

  }

  /**
   * Each animation moves its image only on the x axis, from plus its drawable's intrinsic width to
   * minus the screen width, restarting forever. For example, with a 120 px drawable on a 1080 px
   * screen, actor1 travels from +120 to -1080 (1200 px) in 3000 ms. The differing durations give
   * each image its own speed.
   */
  private void initAnimation() {
    int actor1Width = getResources().getDrawable(R.drawable.actor1).getIntrinsicWidth();
    mAnimation1 = new TranslateAnimation(actor1Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation1.setRepeatMode(Animation.RESTART);
    mAnimation1.setRepeatCount(Animation.INFINITE);
    mAnimation1.setDuration(3000);

    int actor2Width = getResources().getDrawable(R.drawable.actor2).getIntrinsicWidth();
    mAnimation2 = new TranslateAnimation(actor2Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation2.setRepeatMode(Animation.RESTART);
    mAnimation2.setRepeatCount(Animation.INFINITE);
    mAnimation2.setDuration(2000);
    mAnimation2.setStartTime(300);

    int actor3Width = getResources().getDrawable(R.drawable.actor3).getIntrinsicWidth();
    mAnimation3 = new TranslateAnimation(actor3Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation3.setRepeatMode(Animation.RESTART);
    mAnimation3.setRepeatCount(Animation.INFINITE);
    mAnimation3.setDuration(2500);
    mAnimation3.setStartTime(1500);

    int actor4Width = getResources().getDrawable(R.drawable.actor4).getIntrinsicWidth();
    mAnimation4 = new TranslateAnimation(actor4Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation4.setRepeatMode(Animation.RESTART);
    mAnimation4.setRepeatCount(Animation.INFINITE);
    mAnimation4.setDuration(3000);
    mAnimation4.setStartTime(1000);

    // Images 5 and 7 are both measured from the girl drawable and image 6 from the boy drawable,
    // so each slide starts one drawable-width to the right.
    int actor5Width = getResources().getDrawable(R.drawable.girl).getIntrinsicWidth();
    mAnimation5 = new TranslateAnimation(actor5Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation5.setRepeatMode(Animation.RESTART);
    mAnimation5.setRepeatCount(Animation.INFINITE);
    mAnimation5.setDuration(3000);

    int actor6Width = getResources().getDrawable(R.drawable.boy).getIntrinsicWidth();
    mAnimation6 = new TranslateAnimation(actor6Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation6.setRepeatMode(Animation.RESTART);
    mAnimation6.setRepeatCount(Animation.INFINITE);
    mAnimation6.setDuration(2500);
    mAnimation6.setStartTime(300);

    int actor7Width = getResources().getDrawable(R.drawable.girl).getIntrinsicWidth();
    mAnimation7 = new TranslateAnimation(actor7Width, -AppConfig.screenWidth, 0F, 0F);
    mAnimation7.setRepeatMode(Animation.RESTART);
    mAnimation7.setRepeatCount(Animation.INFINITE);
    mAnimation7.setDuration(3500);
    mAnimation7.setStartTime(500);
  }

}
