/*
 * Supplies the danmaku view with a parser whose parse() returns a new, empty Danmakus collection,
 * so playback starts with no preloaded items.
 */
package com.mellario.barrage;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

class DanmuParserFactory extends BaseDanmakuParser {
    final MainActivity activity;

    DanmuParserFactory(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected IDanmakus parse() {
        return new Danmakus();
    }
}
