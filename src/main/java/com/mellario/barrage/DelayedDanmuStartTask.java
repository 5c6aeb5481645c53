/*
 * Re-registers the danmaku view's events and resumes drawing at the view's current time, doing
 * exactly what the immediate start task does.
 */
package com.mellario.barrage;

class DelayedDanmuStartTask implements Runnable {
    final MainActivity activity;

    DelayedDanmuStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.myDanmuView.registerEvent();
        activity.myDanmuView.showAndResumeDrawTask(activity.myDanmuView.getCurrentTime());
    }
}
