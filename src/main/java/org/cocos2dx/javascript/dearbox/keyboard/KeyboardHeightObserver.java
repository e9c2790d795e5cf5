package org.cocos2dx.javascript.dearbox.keyboard;

public interface KeyboardHeightObserver {
    /**
     * 键盘高度、方向回调
     *
     * @param keyboardHeightPx 键盘高度
     * @param orientation      横屏或是竖屏
     */
    void onKeyboardHeightChanged(int keyboardHeightPx, int orientation);
}
