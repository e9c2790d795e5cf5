package org.cocos2dx.javascript.dearbox.easyphotos;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.easyphotos.ui.EasyPhotosActivity;
import org.cocos2dx.javascript.dearbox.engine.ImageEngine;

/**
 * Builder that opens the album screen; the chosen photos come back to the activity's
 * onActivityResult as an ArrayList of Photo under RESULT_PHOTOS.
 */
public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    /** The album screen loads its thumbnails with the engine of the last createAlbum. */
    public static ImageEngine imageEngine;

    private final Activity activity;
    private ArrayList<Photo> selectedPhotos = new ArrayList<>();
    private int count = 1;
    private boolean video;
    private String[] filter = {};

    private EasyPhotos(Activity activity) {
        this.activity = activity;
    }

    /**
     * The album has no camera cell and lays thumbnails out in a fixed grid; both callers pass false
     * for showCamera and useWidth.
     */
    public static EasyPhotos createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine engine) {
        imageEngine = engine;
        return new EasyPhotos(activity);
    }

    /** Photos shown as already chosen, in their order. */
    public EasyPhotos setSelectedPhotos(ArrayList<Photo> photos) {
        selectedPhotos = photos;
        return this;
    }

    /** Only the camera would use the provider, and the album has none. */
    public EasyPhotos setFileProviderAuthority(String authority) {
        return this;
    }

    public EasyPhotos setCount(int count) {
        this.count = count;
        return this;
    }

    public EasyPhotos setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public EasyPhotos filter(String... types) {
        filter = types;
        return this;
    }

    /**
     * Videos are listed when they are allowed and the filter keeps only them; otherwise images.
     */
    public void start(int requestCode) {
        Intent intent = new Intent(activity, EasyPhotosActivity.class);
        intent.putParcelableArrayListExtra(RESULT_PHOTOS, selectedPhotos);
        intent.putExtra("count", count);
        intent.putExtra("video", video && Arrays.asList(filter).contains("video"));
        activity.startActivityForResult(intent, requestCode);
    }
}
