/*
 * Reports a save's outcome: success with its directory, directory-creation failure, or an I/O
 * error.
 */
package org.cocos2dx.javascript.dearbox.easyphotos.utils.bitmap;

import java.io.File;
import java.io.IOException;

public interface SaveBitmapCallBack {
    void onSuccess(File saveDir);
    void onCreateDirFailed();
    void onIOFailed(IOException e);
}
