package site.cytelin.coco2d;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import site.cytelin.coco2d.extensions.CocoInterface;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

/**
 * The game activity that the bridge works through: it is SolnevikCocoSDK.sContextInstance while it
 * lives, and hands the back key and permission results to CocoInterface.
 */
public class CocosPlusActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolnevikCocoSDK.sContextInstance = this;
    }

    @Override
    protected void onDestroy() {
        if (SolnevikCocoSDK.sContextInstance == this) {
            SolnevikCocoSDK.sContextInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!CocoInterface.onBackPressed()) {
            superBackPressed();
        }
    }

    public void superBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CocoInterface.onPermissionResult(requestCode, permissions, grantResults);
    }
}
