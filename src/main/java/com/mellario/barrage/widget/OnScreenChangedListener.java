package com.mellario.barrage.widget;

/**
 * Receives the new and the previous screen number after a Screen pager changes page.
 */
public interface OnScreenChangedListener {
    void onScreenChanged(int screenNum, int oldScreenNum);
}
