package com.mellario.barrage.widget;

/**
 * Receives the screen width and height after they change.
 */
public interface OnScreenChangedListener {
    void onScreenChanged(int screenWidth, int screenHeight);
}
