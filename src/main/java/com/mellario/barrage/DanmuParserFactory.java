package com.mellario.barrage;

import master.flame.danmaku.b.a.a.f;
import master.flame.danmaku.b.a.k;
import master.flame.danmaku.b.b.a_2;

class DanmuParserFactory extends a_2 {
    final MainActivity activity;

    DanmuParserFactory(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new instance; nothing is cached between calls.
     */
    @Override
    protected k parse() {
        return new f();
    }
}
