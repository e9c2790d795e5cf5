package org.cocos2dx.javascript.dearbox.keyboard;

public interface KeyboardHeightObserver {
    /**
     * 键盘高度、方向回调
     *
     * @param orientation      横屏或是竖屏
     * @param keyboardHeightPx 键盘高度
     */
    void onKeyboardHeightChanged(int orientation, int keyboardHeightPx);
}
