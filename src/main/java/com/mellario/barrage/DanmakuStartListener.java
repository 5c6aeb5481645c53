/*
 * Starts the danmaku surface view as soon as the library reports its drawing engine prepared.
 * Per-frame timer updates are ignored, so playback timing is left entirely to the view.
 */
package com.mellario.barrage;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

class DanmakuStartListener implements DrawHandler.Callback {
    final MainActivity activity;
    private final DanmakuSurfaceView danmakuView;

    DanmakuStartListener(MainActivity activity, DanmakuSurfaceView danmakuView) {
        this.activity = activity;
        this.danmakuView = danmakuView;
    }

    @Override
    public void updateTimer(DanmakuTimer timer) {
    }

    @Override
    public void prepared() {
        danmakuView.start();
    }
}
