package org.cocos2dx.javascript;

import site.cytelin.coco2d.CocosPlusActivity;

/**
 * The launcher: the game screen.
 */
public class AppActivity extends CocosPlusActivity {
}
