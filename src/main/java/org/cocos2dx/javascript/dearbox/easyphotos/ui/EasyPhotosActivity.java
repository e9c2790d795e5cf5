/*
 * Queries MediaStore once in onCreate into the photos list, then shows that list in a three-column
 * grid. The intent's RESULT_PHOTOS list becomes the selection, which taps edit in place. Done
 * returns that same list under the same key with RESULT_OK. count caps the selection, and video
 * chooses both the table that is queried and the badge that is drawn. Thumbnails load through
 * EasyPhotos.imageEngine, which createAlbum sets before start.
 */
package org.cocos2dx.javascript.dearbox.easyphotos.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.dearIceBox.R;

import java.util.ArrayList;

import org.cocos2dx.javascript.dearbox.easyphotos.EasyPhotos;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.easyphotos.utils.DoneUtil;

/**
 * Album screen: the device's images (or videos) from MediaStore, newest first. A tap chooses or
 * un-chooses one, up to count; chosen images carry their number's badge, a chosen video the video
 * badge. Done hands the chosen photos back in the order they were chosen.
 */
public class EasyPhotosActivity extends Activity {
    private final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Taken from the launching intent; EasyPhotos.start always puts this list, and indexOf relies
     * on it.
     */
    private ArrayList<Photo> selected;
    private int count;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_photos);
        selected = getIntent().getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
        count = getIntent().getIntExtra("count", 1);
        video = getIntent().getBooleanExtra("video", false);
        // Loaded before the adapter is set, so the grid's first layout already sees every item.
        loadPhotos();
        RecyclerView recyclerView = findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new PhotoAdapter());
        findViewById(R.id.tv_done).setOnClickListener(v -> {
            // Hands back the selection list itself in tap order; with nothing chosen it is an
            // empty list.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, selected));
            finish();
        });
    }

    private void loadPhotos() {
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Order matters because the cursor is read by index: index 8 holds the duration for videos
        // and the orientation for images.
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                video ? MediaStore.Video.Media.DURATION : MediaStore.Images.Media.ORIENTATION};
        // try-with-resources closes the cursor; a null cursor just leaves the list empty.
        try (Cursor c = getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                // Each uri is the table uri with the row id appended; for example, id 42 gives the
                // images table's uri ending in /42. indexOf matches photos on this uri.
                photos.add(new Photo(c.getString(1), ContentUris.withAppendedId(table, c.getLong(0)), c.getString(2),
                        c.getLong(3), c.getInt(4), c.getInt(5), video ? 0 : c.getInt(8), c.getLong(6),
                        video ? c.getLong(8) : 0, c.getString(7)));
            }
        }
    }

    /** Position of the photo among the chosen ones, matched by uri; -1 when not chosen. */
    private int indexOf(Photo photo) {
        // Linear scan of the selection; the returned index plus one is the badge number.
        for (int i = 0; i < selected.size(); i++) {
            if (photo.uri.equals(selected.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_easy_photos, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            Photo photo = photos.get(position);
            EasyPhotos.imageEngine.loadPhoto(EasyPhotosActivity.this, photo.uri, holder.photoView);
            int index = indexOf(photo);
            // Resource 0 clears the badge. An image chosen second (index 1) gets
            // DoneUtil.getImageDoneId(2).
            holder.badgeView.setImageResource(index < 0 ? 0 : video ? DoneUtil.getVideoDoneId() : DoneUtil.getImageDoneId(index + 1));
            holder.itemView.setOnClickListener(v -> {
                // Looked up again at tap time, since the selection may have changed after this
                // cell was bound.
                int i = indexOf(photo);
                // A full selection takes no more until one is un-chosen.
                if (i >= 0) {
                    selected.remove(i);
                } else if (selected.size() < count) {
                    selected.add(photo);
                }
                // Refreshes every cell, because removing one shifts the numbers shown on all
                // images chosen after it.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final ImageView badgeView;

        PhotoHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
            badgeView = itemView.findViewById(R.id.iv_badge);
        }
    }
}
