package site.cytelin.coco2d.extensions;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The running game activity that every bridge call goes through.
 */
public class SolnevikCocoSDK {
    public static Cocos2dxActivity sContextInstance;
}
