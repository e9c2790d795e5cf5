/*
 * Maps a selection number to one of nine drawable ids, and supplies a single video-selection
 * drawable id, from static lists that the private constructor fills.
 */
package org.cocos2dx.javascript.dearbox.easyphotos.utils;

import com.solnevik.dearIceBox.R;

import java.util.ArrayList;

public class DoneUtil {
    /**
     * Built during class initialisation, so any static getter call finds the lists already filled.
     */
    private static DoneUtil instance = new DoneUtil();
    private static ArrayList<Integer> mImageList;
    private static ArrayList<Integer> mVideoList;
    private DoneUtil() {
        mImageList = new ArrayList<>();
        mVideoList = new ArrayList<>();
        mImageList.add(R.drawable.shape_select_1);
        mImageList.add(R.drawable.shape_select_2);
        mImageList.add(R.drawable.shape_select_3);
        mImageList.add(R.drawable.shape_select_4);
        mImageList.add(R.drawable.shape_select_5);
        mImageList.add(R.drawable.shape_select_6);
        mImageList.add(R.drawable.shape_select_7);
        mImageList.add(R.drawable.shape_select_8);
        mImageList.add(R.drawable.shape_select_9);
        mVideoList.add(R.drawable.shape_video_select);
    }
    // index is 1-based
    public static int getImageDoneId(int index) {
        // Accepts 1 to 9; index 3 reads element 2, while 0 or 10 throws IndexOutOfBoundsException.
        return mImageList.get(index - 1);
    }
    public static int getVideoDoneId() {
        return mVideoList.get(0);
    }
    public static DoneUtil getInstance() {
        return instance;
    }
}
