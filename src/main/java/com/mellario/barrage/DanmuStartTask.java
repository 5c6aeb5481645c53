/*
 * Re-registers the danmaku view's events and resumes drawing from its current time, so playback
 * continues where it stopped instead of restarting.
 */
package com.mellario.barrage;

class DanmuStartTask implements Runnable {
    final MainActivity activity;

    DanmuStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.myDanmuView.registerEvent();
        activity.myDanmuView.showAndResumeDrawTask(activity.myDanmuView.getCurrentTime());
    }
}
