package com.mellario.barrage;

import master.flame.danmaku.a.j;
import master.flame.danmaku.b.a.e;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

class DanmakuStartListener implements j {
    final MainActivity activity;
    private final DanmakuSurfaceView danmakuView;

    DanmakuStartListener(MainActivity activity, DanmakuSurfaceView danmakuView) {
        this.activity = activity;
        this.danmakuView = danmakuView;
    }

    /**
     * Left empty on purpose; timer ticks need no handling here.
     */
    @Override
    public void updateTimer(e timer) {
    }

    /**
     * Playback starts only from this callback, so the view never starts drawing before it is
     * prepared.
     */
    @Override
    public void prepared() {
        danmakuView.start();
    }
}
