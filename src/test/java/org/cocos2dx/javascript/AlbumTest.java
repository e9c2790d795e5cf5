/*
 * Robolectric test of the photo album opened from the publish screen. MediaRows is filled with ten
 * JPEGs and one video, the picker is opened from EditPublishActivity, and cells are tapped. It
 * then checks the numbered badge drawables, the photos handed back and the publish screen's
 * picture grid, and reopens the album from the add cell. album, badge, done and openPublish come
 * from VideoPostTest.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.dearIceBox.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.dearbox.activity.EditPublishActivity;
import org.cocos2dx.javascript.dearbox.easyphotos.EasyPhotos;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.easyphotos.ui.EasyPhotosActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.cocos2dx.javascript.VideoPostTest.album;
import static org.cocos2dx.javascript.VideoPostTest.badge;
import static org.cocos2dx.javascript.VideoPostTest.done;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The album: images from MediaStore with numbered badges, at most 9, seeded with the chosen ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AlbumTest {

    @Test
    public void imagePostPicksUpToNineNumberedImagesAndTheAddCellReopensTheAlbumWithThem() throws Exception {
        MediaRows media = MediaRows.install();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // One small JPEG's bytes serve every image row; only the name and the last argument
        // differ.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (int i = 0; i < 10; i++) {
            media.add(false, "p" + i + ".jpg", jpeg.toByteArray(), i);
        }
        // A video row beside the ten images. The image list below still counts ten cells.
        media.add(true, "clip.mp4", new byte[]{1}, 99);
        Activity app = Launcher.start();
        EditPublishActivity publish = VideoPostTest.openPublish(app, 1);

        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        // The publish screen starts the album itself, under request code 14.
        assertEquals(14, request.requestCode);
        // All ten taps, newest first: the tenth is refused; then the second is un-chosen and the rest move up.
        EasyPhotosActivity picker = album(request, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1);
        RecyclerView list = picker.findViewById(R.id.rv_photos);
        assertEquals(10, list.getAdapter().getItemCount());
        // Badges in cell order. Cell 0 keeps 1. Cell 1 was un-chosen and shows none. Cells 2 to 8
        // move up to 2 through 8. The refused cell 9 has none.
        assertEquals(Arrays.asList(R.drawable.shape_select_1, 0, R.drawable.shape_select_2, R.drawable.shape_select_3,
                R.drawable.shape_select_4, R.drawable.shape_select_5, R.drawable.shape_select_6, R.drawable.shape_select_7,
                R.drawable.shape_select_8, 0), badges(list));
        done(publish, request, picker);
        // Returned in pick order. Cells 0 and 2 to 8 hold p9 and p7 down to p1, since cell i holds
        // p(9 - i).
        assertEquals(Arrays.asList("p9.jpg", "p7.jpg", "p6.jpg", "p5.jpg", "p4.jpg", "p3.jpg", "p2.jpg", "p1.jpg"), names(picker));
        RecyclerView pictures = publish.findViewById(R.id.rv_picture);
        shadowOf(Looper.getMainLooper()).idle();
        // Eight photos plus the add cell at position 8 make nine items.
        assertEquals(9, pictures.getAdapter().getItemCount());

        // The "+" cell opens the album again with the eight chosen; two more taps: the ninth is taken, the tenth refused.
        pictures.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.iv_add).performClick();
        request = shadowOf(publish).getNextStartedActivityForResult();
        picker = album(request, 1, 9);
        list = picker.findViewById(R.id.rv_photos);
        // Seeded picks keep their numbers, with cell 8 still at 8, and the new pick of cell 1 gets
        // 9.
        assertEquals(R.drawable.shape_select_8, badge(list, 8));
        assertEquals(R.drawable.shape_select_9, badge(list, 1));
        assertEquals(0, badge(list, 9));
        done(publish, request, picker);
        shadowOf(Looper.getMainLooper()).idle();
        // Nine photos still give nine items, so the full grid has no add cell.
        assertEquals(9, pictures.getAdapter().getItemCount());
        // The ninth returned photo is p8, cell 1's image, placed after the eight seeded ones.
        assertEquals("p8.jpg", names(picker).get(8));
    }

    /**
     * The badge drawable id of each cell in adapter order, where 0 means no badge.
     */
    private static List<Integer> badges(RecyclerView list) {
        List<Integer> badges = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            badges.add(badge(list, i));
        }
        return badges;
    }

    /**
     * Names of the photos in the picker's result intent, in returned order.
     */
    private static List<String> names(Activity picker) {
        ArrayList<Photo> photos = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
        return photos.stream().map(photo -> photo.name).collect(Collectors.toList());
    }
}
