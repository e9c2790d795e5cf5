/*
 * Screen where the user writes a post with text, emojis, @-mentions and an anonymous flag, plus up
 * to nine images or one video. The result goes to the script layer by calling the JS function
 * named callBackName. initView, initData and initListener wire up the views, restore any draft
 * saved through CachesUtil, and open the image or video picker according to the style extra.
 * Picker results come back through onActivityResult under request codes 14, 15 and 1233.
 * pictureList and mVideoPhoto are the shared state: pictureList normally ends with a "+" tile
 * (name "add", null uri) while it holds fewer than nine photos. Publishing sends images if any are
 * listed, otherwise the video through VideoCompressTask on a separate thread, otherwise text only.
 */
package org.cocos2dx.javascript.dearbox.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solnevik.dearIceBox.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import lib.json.core.CommandParams;
import lib.json.core.JsonList;

import org.cocos2dx.javascript.dearbox.adapter.EmojiAdapter;
import org.cocos2dx.javascript.dearbox.adapter.PictureAdapter;
import org.cocos2dx.javascript.dearbox.dialog.ImageShowDialog;
import org.cocos2dx.javascript.dearbox.dialog.PublishSaveDialog;
import org.cocos2dx.javascript.dearbox.easyphotos.EasyPhotos;
import org.cocos2dx.javascript.dearbox.engine.ImageEngine;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.easyphotos.utils.file.FileUtils;
import org.cocos2dx.javascript.dearbox.keyboard.KeyboardHeightObserver;
import org.cocos2dx.javascript.dearbox.keyboard.KeyboardHeightProvider;
import org.cocos2dx.javascript.dearbox.util.BuriedPointUtil;
import org.cocos2dx.javascript.dearbox.util.CachesUtil;
import org.cocos2dx.javascript.dearbox.util.FileUploadUtil;
import org.cocos2dx.javascript.dearbox.util.NoFastClickUtils;
import org.cocos2dx.javascript.dearbox.util.ToastUtil;
import org.cocos2dx.javascript.dearbox.util.Utils;
import org.cocos2dx.javascript.dearbox.view.MsgEditText;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

/**
 * 此activity包含文本、图片、视频三种发长帖的方式，用intent传参style区分
 * style1→图片、style2→视频、其他→文本
 * */
public class EditPublishActivity extends BaseActivity implements KeyboardHeightObserver{
    private ImageView mEmojiView;
    private ImageView mPictureView;
    private ImageView mVideoView;
    private ImageView mAtView;
    private RecyclerView mEmojiRecycler;
    private MsgEditText mEditText;
    private ConstraintLayout mLayout;
    private org.cocos2dx.javascript.dearbox.keyboard.KeyboardHeightProvider keyboardHeightProvider;
    private ConstraintLayout mFieldView;//底部操作栏
    private RecyclerView mPictureRecyclerView;
    private ImageView mSend;

    //存放图片的集合 (含"+"图标)
    private ArrayList<Photo> pictureList = new ArrayList<>();
    /**
     * The adapter is built on this same list object, so code here changes pictureList in place and
     * then tells the adapter to refresh.
     */
    private PictureAdapter pictureAdapter = new PictureAdapter(pictureList);

    private PublishSaveDialog saveDialog;

    /**
     * Currently chosen video, or null when there is none. It is package-private because
     * VideoCompressTask reads its uri on a worker thread and CompressCallback reads its path.
     */
    Photo mVideoPhoto = null;
    private String callBackName;
    /**
     * Name of the JS function that gets progress floats: -1 when compression starts, -3 when it
     * ends, -2 when the video upload fails.
     */
    String progressBackName;

    /**
     * Opens the publish screen for the script layer: style 1 images, 2 video, else text; callBackName
     * receives the post, progressBackName the video upload's progress.
     */
    public static void start(int style, String callBackName, String progressBackName) {
        // Starts from the SDK's static context rather than an Activity passed in by the caller, so
        // that context must already be set.
        Intent intent = new Intent(SolnevikCocoSDK.sContextInstance, EditPublishActivity.class);
        intent.putExtra("style", style);
        intent.putExtra("callBackName", callBackName);
        intent.putExtra("progressBackName", progressBackName);
        SolnevikCocoSDK.sContextInstance.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_edit_publish;
    }

    @Override
    public void initView() {
        mEmojiView = findViewById(R.id.iv_edit_emoji);
        mPictureView = findViewById(R.id.iv_edit_picture);
        mVideoView = findViewById(R.id.iv_edit_video);
        mAtView = findViewById(R.id.iv_edit_at);
        mFieldView = findViewById(R.id.layout_field);

        mEmojiRecycler = findViewById(R.id.rv_edit_emoji);
        mEditText = findViewById(R.id.et_content);
        mSend = findViewById(R.id.iv_send);
        mPictureRecyclerView = findViewById(R.id.rv_picture);
        mLayout = findViewById(R.id.edit_publish_layout);

        //照片布局准备
        mPictureRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        // Three columns with 2dp gaps, spread by GridSpacingItemDecoration so each column gets the
        // same total horizontal inset.
        mPictureRecyclerView.addItemDecoration(new GridSpacingItemDecoration(Utils.dp2px(this, 2),3));
        mPictureRecyclerView.setAdapter(pictureAdapter);
        pictureAdapter.setListener(new PictureAdapter.ItemClickListener() {
            @Override
            public void addItem() {
                selectPicture();
            }

            @Override
            public void itemClick(int position) {
                Utils.closeSoftInput(EditPublishActivity.this);
                // The keyboard is closed first, and the preview opens 100 ms later.
                new Handler(getMainLooper()).postDelayed(() -> {
                    new ImageShowDialog(EditPublishActivity.this, null, pictureList.get(position).uri).show();
                }, 100);
            }

            @Override
            public void itemDelete(int position) {
                // Two entries means one photo plus the "+" tile, so deleting that photo empties
                // the list completely instead of leaving a bare tile.
                if(pictureList.size() == 2){
                    pictureList.clear();
                }else {
                    pictureList.remove(position);
                }
                // Puts the tile back after a deletion from a full list that had no tile. Example:
                // with 9 photos and no tile, deleting one leaves 8 ending in a photo, so a tile is
                // appended.
                if(pictureList.size() >= 1 && pictureList.get(pictureList.size() - 1).name != "add"){
                    pictureList.add(new Photo("add",null,null
                            ,0,0,0,0,0,0,""));
                }
                pictureAdapter.notifyList(pictureList);
                // The video button is offered only when no images are listed.
                if(pictureList.size() == 0){
                    mVideoView.setVisibility(View.VISIBLE);
                }else{
                    mVideoView.setVisibility(View.GONE);
                }
                checkSendButtonSelector();
            }
        });

        //表情布局准备
        mEmojiRecycler.setLayoutManager(new GridLayoutManager(this,7));
        mEmojiRecycler.addItemDecoration(new GridSpacingItemDecoration(Utils.dp2px(this, 0),7));
        EmojiAdapter adapter = new EmojiAdapter();
        adapter.setEmojiListener(emoji -> {
            // The emoji is inserted at the cursor, not at the end of the text.
            int index = mEditText.getSelectionStart();
            // 光标位置+插入表情长度 大于限定值 不再操作
            if((emoji.length() + index) > 200){
                // Example: cursor at 198 with a 2-char emoji gives 200, which is inserted; a
                // 3-char emoji gives 201 and is dropped.
                return;
            }
            Editable editable = mEditText.getText();
            editable.insert(index,emoji);
            mEditText.setText(editable);
            // setText resets the cursor, so it is moved back to just after the inserted emoji.
            mEditText.setSelection(index + emoji.length());
        });
        mEmojiRecycler.setAdapter(adapter);
        //延迟获取焦点
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
            }
        },50);

        //退出时弹框
        saveDialog = new PublishSaveDialog(this);
        //监听edittext的变化
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes whether the send button is enabled.
                checkSendButtonSelector();
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.selector_anonymous_drawable);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to a 17dp square
        // first.
        drawable.setBounds(0,0,Utils.dp2px(EditPublishActivity.this,17),Utils.dp2px(EditPublishActivity.this,17));
        TextView anonymousView = findViewById(R.id.tv_anonymous);
        anonymousView.setCompoundDrawables(drawable,null,null,null);
    }

    @Override
    public void initData() {
        // Send starts disabled. checkHaveSaveContent below turns it on when a draft is restored.
        mSend.setSelected(false);
        keyboardHeightProvider = new KeyboardHeightProvider(this);
        //布局完成后启动键盘高度监听
        findViewById(R.id.edit_publish_layout).post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });

        Intent intent = getIntent();
        callBackName = intent.getStringExtra("callBackName");
        progressBackName = intent.getStringExtra("progressBackName");
        // The draft is restored before the style switch so that a restored draft stops the picker
        // from opening on its own.
        boolean haveCachesData = checkHaveSaveContent();
        // A missing style extra defaults to 0, which is the text-only branch.
        switch (intent.getIntExtra("style",0)){
            case 1://图片
                if(!haveCachesData){
                    selectPicture();
                }
                BuriedPointUtil.LobbyPostImage(this);
                break;
            case 2://视频
                if(!haveCachesData) {
                    selectVideo();
                }
                BuriedPointUtil.LobbyPostVideo(this);
                break;
            default://文本
                BuriedPointUtil.LobbyPostText(this);
                mEditText.requestFocus();
                // The keyboard opens 300 ms after focus is requested.
                new Handler(Looper.getMainLooper()).postDelayed(() -> Utils.openSoftInput(EditPublishActivity.this,mEditText), 300);
        }
    }

    @Override
    public void initListener() {
        //空白处点击唤起键盘
        findViewById(R.id.view_edit_empty).setOnClickListener(view -> Utils.openSoftInput(EditPublishActivity.this,mEditText));
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        //删除视频
        findViewById(R.id.iv_video_close).setOnClickListener(view -> {
            // Removing the video brings back the image button and rechecks whether send is
            // allowed.
            mVideoPhoto = null;
            findViewById(R.id.video_layout).setVisibility(View.GONE);
            mPictureView.setVisibility(View.VISIBLE);
            checkSendButtonSelector();
        });
        //发布按钮
        mSend.setOnClickListener(view -> {
            Utils.closeSoftInput(EditPublishActivity.this);
            // The selected state is the enabled flag kept by checkSendButtonSelector.
            // NoFastClickUtils also blocks rapid repeat taps.
            if(mSend.isSelected()){
                if(NoFastClickUtils.isClickAllowed()){
                    BuriedPointUtil.PostPost(this);
                    publishContent();
                }
            }
        });
        //视频预览
        findViewById(R.id.iv_video_play).setOnClickListener(view -> {
            Utils.closeSoftInput(EditPublishActivity.this);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // mVideoPhoto is read when the delayed task runs, not when the tap happens.
                VideoPlayActivity.start(EditPublishActivity.this,mVideoPhoto.uri);
            },100);
        });
        //退出弹框
        saveDialog.setDialogItemClickListener(new PublishSaveDialog.OnSaveDialogClickListener() {
            @Override
            public void clickCancel() {
                saveDialog.dismiss();
            }

            //不保存 → 清空草稿
            @Override
            public void clickNoSave() {
                clearCachesData();
                finish();
            }

            @Override
            public void clickSave() {
                // Saves the stored (cocos) form of the text, not the raw EditText string.
                CachesUtil.savePublishText(mEditText.getCocosContent());
                if(pictureList.size() != 0 &&
                        pictureList.get(pictureList.size() - 1).name.equals("add")){
                    // The tile is removed so it is not stored as a photo. checkHaveSaveContent
                    // adds it again on restore.
                    pictureList.remove(pictureList.size() - 1);
                }
                // Order here is text, photos, video, then the anonymous flag. Together these are
                // what checkHaveSaveContent later checks.
                CachesUtil.savePublishPhotos(pictureList);
                CachesUtil.savePublishVideo(mVideoPhoto);
                CachesUtil.saveIsAnonymous(findViewById(R.id.tv_anonymous).isSelected());
                finish();
            }
        });

        initFieldListener();
    }

    //图片、视频、表情、艾特的触发
    private void initFieldListener() {
        mPictureView.setOnClickListener(view -> {
            selectPicture();
            BuriedPointUtil.PostImage(this);
            // Opening either picker also hides the emoji panel.
            mEmojiRecycler.setVisibility(View.GONE);
        });

        mVideoView.setOnClickListener(view -> {
            selectVideo();
            BuriedPointUtil.PostVideo(this);
            mEmojiRecycler.setVisibility(View.GONE);
        });

        mEmojiView.setOnClickListener(view -> {
            Utils.closeSoftInput(EditPublishActivity.this);
            //先关闭软键盘，延迟后再切换表情面板
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mEmojiRecycler.getVisibility() == View.VISIBLE){
                                mEmojiRecycler.setVisibility(View.GONE);
                            }else{
                                mEmojiRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            },200);
        });

        mAtView.setOnClickListener(v -> {
            BuriedPointUtil.PostNominator(this);
            Intent intent = new Intent(this, PublishFriendActivity.class);
            // The chosen friend comes back in onActivityResult under request code 1233.
            startActivityForResult(intent,1233);
        });

        //匿名发布
        findViewById(R.id.tv_anonymous).setOnClickListener(view -> {
            BuriedPointUtil.PostAnonymity(this);
            // Toggles the anonymous state. publishContent and the draft save read it from this
            // view's selected flag.
            findViewById(R.id.tv_anonymous).setSelected(!findViewById(R.id.tv_anonymous).isSelected());
        });
    }

    //检测发布草稿
    private boolean checkHaveSaveContent() {
        // A draft counts as present if any one of the four stored values is set. An anonymous flag
        // alone is enough, which still returns true and enables send.
        if(CachesUtil.getPublishVideo() == null && CachesUtil.getPublishText().isEmpty()
                && CachesUtil.getPublishPhotos().size() == 0 && !CachesUtil.getIsAnonymous()){
            return false;
        }
        mEditText.convertText(CachesUtil.getPublishText());
        ArrayList<Photo> photos = CachesUtil.getPublishPhotos();
        findViewById(R.id.tv_anonymous).setSelected(CachesUtil.getIsAnonymous());
        // Stored photos win over a stored video. The video is restored only when there are no
        // photos.
        if(photos.size() != 0){
            pictureList.clear();
            // A tile is added only below nine photos. Exactly nine is the picker's limit and gets
            // no "+" entry.
            if(photos.size() < 9){
                photos.add(new Photo("add",null,"",0,0,0,0,0,0,""));
            }
            pictureList.addAll(photos);
            findViewById(R.id.video_layout).setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
        }else {
            if(CachesUtil.getPublishVideo() != null) {
                mVideoPhoto = CachesUtil.getPublishVideo();
                findViewById(R.id.iv_video_show).setVisibility(View.VISIBLE);
                Glide.with(this).load(mVideoPhoto.uri).into((ImageView) findViewById(R.id.iv_video_show));
                findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
                mPictureRecyclerView.setVisibility(View.GONE);
                mPictureView.setVisibility(View.GONE);
            }
        }
        // Send is enabled whenever a draft was restored, without calling checkSendButtonSelector.
        mSend.setSelected(true);
        return true;
    }

    //选择照片
    private void selectPicture() {
        ArrayList<Photo> selectedPicturePhotos = new ArrayList<Photo>();
        // Works on a copy, so removing the tile below does not change pictureList.
        selectedPicturePhotos.addAll(pictureList);
        //移除+号
        if(selectedPicturePhotos.size() != 0 && selectedPicturePhotos.get(selectedPicturePhotos.size() - 1).name == "add"){
            selectedPicturePhotos.remove(selectedPicturePhotos.size() - 1);
        }
        // Glide serves every image load the album makes: cached bitmaps, GIFs, GIFs as still
        // frames, and plain photos.
        EasyPhotos.createAlbum(this,false,false,new ImageEngine() {
            @Override
            public Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri uri, int width, int height) throws Exception {
                return Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .submit(width, height)
                        .get();
            }

            @Override
            public void loadGif(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
                Glide.with(context)
                        .asGif()
                        .load(uri)
                        .into(imageView);
            }

            @Override
            public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
                Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .into(imageView);
            }

            @Override
            public void loadPhoto(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
                Glide.with(context)
                        .load(uri)
                        .into(imageView);
            }
        }).setSelectedPhotos(selectedPicturePhotos)
                .setFileProviderAuthority("com.solnevik.dearIceBox.fileprovider")
                .setCount(9)
                .start(14);
    }

    //选择视频
    private void selectVideo() {
        ArrayList<Photo> selectedVideoPhotos = new ArrayList<Photo>();
        // The current video, if any, is shown as already selected in the picker.
        if(mVideoPhoto != null){
            selectedVideoPhotos.add(mVideoPhoto);
        }
        EasyPhotos.createAlbum(this,false,false,new ImageEngine() {
            @Override
            public Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri uri, int width, int height) throws Exception {
                return Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .submit(width, height)
                        .get();
            }

            @Override
            public void loadGif(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
                Glide.with(context)
                        .asGif()
                        .load(uri)
                        .into(imageView);
            }

            @Override
            public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
                Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .into(imageView);
            }

            @Override
            public void loadPhoto(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
                Glide.with(context)
                        .load(uri)
                        .into(imageView);
            }
        }).setVideo(true).setCount(1)
                .setSelectedPhotos(selectedVideoPhotos)
                .filter("video")
                .setFileProviderAuthority("com.solnevik.dearIceBox.fileprovider")
                .start(15);
    }

    //检测发送按钮是否正常
    private void checkSendButtonSelector() {
        //没有文字(或去除空格后为空) 且 视频照片为空 → 为无效发布
        if((mEditText.getCocosContent().isEmpty() || isEditTextAllBlankSpace()) && mVideoPhoto == null && pictureList.size() == 0){
            // Send is disabled only when the text is empty or only spaces, and there is no video
            // and no image entry.
            mSend.setSelected(false);
        }else{
            mSend.setSelected(true);
        }
    }

    //检测输入框去除空格后是否为空
    private boolean isEditTextAllBlankSpace() {
        // Only the space character is removed, so text made only of newlines or tabs still counts
        // as content.
        String content = mEditText.getText().toString().replace(" ", "");
        if(content.length() == 0){
            return true;
        }else{
            return false;
        }
    }

    //确定发布点击
    private void publishContent() {
        CommandParams params = new CommandParams();
        //这里的content不是edittext的原始文本，而是转换给cocos的内容
        params.put("content",mEditText.getCocosContent());
        //atUser
        ArrayList<Integer> userIdList = mEditText.getUserIdList();
        if(userIdList.size() != 0){
            params.put("atUserIDs",userIdList);
        }
        // Sent as 1 or 0 rather than a boolean.
        params.put("anonymous",findViewById(R.id.tv_anonymous).isSelected()?1:0);
        if((pictureList != null) && (pictureList.size() != 0)) {
            // Images take priority. The activity finishes at once, and the uploads report through
            // callbacks afterward.
            publishImageContent(params);
            finish();
        }else if(mVideoPhoto != null) {
            // No finish() here, because compressVideo finishes the activity itself after starting
            // the worker thread.
            compressVideo(params);
        } else {
            if (mEditText.getCocosContent().isEmpty()){
                // Text-only post with empty stored content: nothing is sent and the screen stays
                // open.
                return;
            }
            // The draft is cleared before the JS callback in every path that sends.
            clearCachesData();
            CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance,callBackName,params);
            finish();
        }
    }

    /**
     * Package-private so CompressCallback can call it. It writes the same empty values that
     * checkHaveSaveContent treats as "no draft".
     */
    final void clearCachesData(){
        //这里要置空
        CachesUtil.savePublishVideo(null);
        CachesUtil.savePublishText("");
        CachesUtil.savePublishPhotos(new ArrayList<Photo>());
        CachesUtil.saveIsAnonymous(false);
    }

    ///////////////////////////////////////////////////
    ///----------------  Video  ----------------────///
    //////////////////////////////////////////////////
    private void compressVideo(CommandParams params) {
        String destPath = "";
        // Output goes to the public Downloads folder as VID_ plus a yyyyMMdd-HHmmss timestamp in
        // the system locale plus .mp4, so two compressions in the same second get the same name.
        destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator+ "VID_"+ new SimpleDateFormat("yyyyMMdd-HHmmss", getLocale()).format(new Date())+".mp4";
        // The task keeps this activity and reads mVideoPhoto and progressBackName from it on the
        // worker thread after finish() has run.
        new Thread(new VideoCompressTask(this,destPath,params)).start();
        finish();
    }
    private Locale getLocale(){
        // Picks the API-specific accessor for the current configuration's locale.
        Configuration config = getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        return sysLocale;
    }
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        // Returns the first, highest-priority locale of the configured list.
        return config.getLocales().get(0);
    }
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }
    private void getVideoFirstFrame(final CommandParams params,final String videoCocosUrl) {
        // The thumbnail comes from the uploaded video's URL, not from the local file.
        Bitmap bitmap = FileUtils.getVideoThumbnail(videoCocosUrl);
        FileUtils.compressImage(this, bitmap, new FileUtils.GetFileFromBitmapListener() {
            @Override
            public void getFile(File file) {
                if (file == null){
                    // If the frame could not be made into a file, the cover falls back to the
                    // video URL with the same thumbnail suffix.
                    params.put("videoCoverImage",videoCocosUrl + "?imageMogr2/auto-orient/thumbnail/!1024x1024r");
                    clearCachesData();
                    CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance,callBackName,params);
                    return;
                }
                FileUploadUtil.getInstance().upload(file, new FileUploadUtil.OnUploadSuccess() {
                    @Override
                    public void uploadError() {
                        // If the cover upload fails, the post still goes out, just without a
                        // videoCoverImage entry.
                        clearCachesData();
                        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance,callBackName,params);
                    }

                    @Override
                    public void uploadSuccess(String url) {
                        file.delete();
                        // The 1024x1024 suffix added here is the same one images get when they
                        // have no known dimensions.
                        params.put("videoCoverImage",url + "?imageMogr2/auto-orient/thumbnail/!1024x1024r");
                        clearCachesData();
                        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance,callBackName,params);
                        finish();
                    }
                });

            }
        });

    }
    /**
     * Called from CompressCallback on the compressor's thread. path is either the compressed
     * output or the original video path, if compression was canceled.
     */
    final void publishVideoContent(final CommandParams params, String path) {
        final File file = new File(path);
        FileUploadUtil.getInstance().upload(file, new FileUploadUtil.OnUploadSuccess() {
            @Override
            public void uploadError() {
                CommandParams progressParams = new CommandParams();
                // On failure only the -2 progress signal is sent, and the post callback is never
                // called.
                progressParams.put("progress",(float)-2);
                CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance,progressBackName,progressParams);
            }

            @Override
            public void uploadSuccess(String result) {
                params.put("video", result);
                // A successful upload continues to cover-image creation, which makes the final JS
                // call.
                getVideoFirstFrame(params, result);
            }
        });
    }

    ///////////////////////////////////////////////////
    ///----------------  IMAGE  ----------------────///
    //////////////////////////////////////////////////
    private void publishImageContent(CommandParams params){
        //上传结果的顺序不定，全部完成后按id排序
        JsonList array = new JsonList();

        //最后一项为"+"图标时不计入
        int size = pictureList.size();
        // The tile has a null uri and is left out. Example: 3 photos plus tile gives size 4 and an
        // expected count of 3.
        int[] imageCount = new int[]{pictureList.get(size - 1).uri == null ? size - 1 : size};

        // Counters sit in one-element arrays so the anonymous upload callbacks can change them.
        int[] imagePublishedCount = new int[]{0};
        for(int i = 0;i < pictureList.size();i++){
            // A copy of the loop index for the callbacks, so each result maps back to its own
            // photo.
            int index = i;
            if(pictureList.get(i).uri != null){
                // A temporary compressed copy is made for each photo, keyed by its position.
                File compressImageFile = FileUtils.getTemporaryFile(FileUtils.getFile(this,pictureList.get(i).uri),i);
                if (compressImageFile == null){
                    ToastUtil.show("图片上传失败");
                    // A failed compression lowers the expected count. If that makes it equal to
                    // the finished uploads, the callback fires now. If every image fails, 0 equals
                    // 0 and an empty images list is sent.
                    imageCount[0] -= 1;
                    if (imagePublishedCount[0] == imageCount[0]){
                        updateImageToCocos(params,array);
                    }
                    continue;
                }
                FileUploadUtil.getInstance().upload(compressImageFile, new FileUploadUtil.OnUploadSuccess() {
                    @Override
                    public void uploadError() {
                        compressImageFile.delete();
                        // Same rule as a failed compression: the image is dropped from the count
                        // and the check is rerun.
                        imageCount[0] -= 1;
                        if (imagePublishedCount[0] == imageCount[0]){
                            updateImageToCocos(params,array);
                        }
                    }

                    @Override
                    public void uploadSuccess(String result) {
                        compressImageFile.delete();
                        Photo photo = pictureList.get(index);

                        StringBuilder urlBuilder =new StringBuilder("");
                        // Missing dimensions get a fixed 1024x1024 thumbnail suffix.
                        if(photo.width == 0 || photo.height == 0){
                            urlBuilder.append("?imageMogr2/auto-orient/thumbnail/!1024x1024r");
                        }else{
                            // Example: a 4000x3000 landscape image gives 3000*1024/4000 = 768, so
                            // "!512x768r". A 3000x4000 portrait image gives "!768x1024r".
                            if(photo.width > photo.height){
                                urlBuilder.append("?imageMogr2/auto-orient/thumbnail/!");
                                urlBuilder.append("512x");
                                urlBuilder.append(photo.height * 1024 /photo.width);
                                urlBuilder.append("r");
                            }else{
                                urlBuilder.append("?imageMogr2/auto-orient/thumbnail/!");
                                urlBuilder.append(photo.width * 1024 /photo.height);
                                urlBuilder.append("x1024");
                                urlBuilder.append("r");
                            }
                        }

                        CommandParams commandParams = new CommandParams();
                        // The id is the 1-based list position, used by updateImageToCocos to put
                        // results back in order.
                        commandParams.put("id",index + 1);
                        commandParams.put("url",result + urlBuilder.toString());
                        array.add(commandParams);
                        imagePublishedCount[0] += 1;

                        // The JS callback fires once every counted image has uploaded. A failed
                        // compression or upload takes that image out of the count, so the post
                        // goes without it.
                        if (imagePublishedCount[0] == imageCount[0]){
                            updateImageToCocos(params,array);
                        }
                    }
                });
            }
        }
    }
    private void updateImageToCocos(CommandParams params, JsonList array){
        //根据id对图片url数组顺序进行矫正
        Collections.sort(array, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Sorts by id in ascending order. It never returns 0, which is fine because each
                // id is unique.
                return Integer.parseInt(((CommandParams) o1).getString("id")) > Integer.parseInt(((CommandParams) o2).getString("id")) ? 1:-1;
            }
        });

        //只取出url组成图片数组
        JsonList resultArray = new JsonList();
        for(int i = 0 ;i < array.size();i++){
            // Only the URLs go into the final images array. The ids are dropped.
            resultArray.add(array.getParams(i).get("url"));
        }
        params.put("images", resultArray);

        //清空缓存数据
        clearCachesData();
        //js回调
        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance,callBackName,params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 14) {
            // The selected photos come back under the EasyPhotos result key and replace the whole
            // list.
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

            pictureList.clear();
            pictureList.addAll(resultPhotos);
            pictureAdapter.notifyDataSetChanged();
            // An empty result leaves the list empty and does not change which controls are
            // visible.
            if(pictureList.size() != 0) {
                if(pictureList.size() < 9){
                    pictureList.add(new Photo("add",null,null,0,0,0,0,0,0,""));
                }
                mPictureRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.video_layout).setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
            }
            checkSendButtonSelector();

        }else if(resultCode == RESULT_OK && requestCode == 15) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            // Only the first returned item is used. An empty result brings the image controls
            // back.
            if(resultPhotos.size() != 0) {
                mVideoPhoto = resultPhotos.get(0);
                findViewById(R.id.iv_video_show).setVisibility(View.VISIBLE);
                Glide.with(this).load(mVideoPhoto.uri).into((ImageView) findViewById(R.id.iv_video_show));
                findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
                mPictureRecyclerView.setVisibility(View.GONE);
                mPictureView.setVisibility(View.GONE);
            }else{
                findViewById(R.id.video_layout).setVisibility(View.GONE);
                mPictureRecyclerView.setVisibility(View.VISIBLE);
                mPictureView.setVisibility(View.VISIBLE);
            }
            checkSendButtonSelector();
        }else if(resultCode == RESULT_OK && requestCode == 1233){
            String name = data.getStringExtra("friend_name");
            // Falls back to -1 if the result has no friend_id.
            int id = data.getIntExtra("friend_id",-1);
            mEditText.addAtSpan("@", name, String.valueOf(id));
            // Send is enabled directly, because the text now holds a mention.
            mSend.setSelected(true);
        }
        // Relayout runs after every result, including canceled ones.
        mFieldView.requestLayout();
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes the emoji panel or keyboard and stays on this screen.
        if(mEmojiRecycler.getVisibility() == View.VISIBLE || Utils.isSoftKeyboardOpen(this)){
            Utils.closeSoftInput(this);
            mEmojiRecycler.setVisibility(View.GONE);
            return;
        }

        // This test uses the raw text. With nothing entered, the screen closes, and the draft is
        // also cleared when the save dialog was not showing.
        if(mEditText.getText().toString().isEmpty() && mVideoPhoto == null && pictureList.size() == 0){
            if (saveDialog.isShowing()) {
                super.onBackPressed();
            } else {
                super.onBackPressed();
                clearCachesData();
            }
        } else {
            Utils.closeSoftInput(this);
            // With content present, the dialog decides: cancel stays, "no save" clears the draft,
            // and save stores it.
            saveDialog.show();
        }
    }


    @Override
    protected void onDestroy() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        super.onDestroy();
        // The keyboard height provider started in initData is closed last.
        keyboardHeightProvider.close();
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Heights of 10 px or less are treated as the keyboard being closed.
        if(height > 10){
            mEmojiRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer is attached only between onResume and onPause, so height changes are
        // ignored while paused.
        keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    /**
     * ----------------------------------------------
     * ------------------  网格间距  ------------------
     * -----------------------------------------------
     */
    static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        //间距
        private int spacing;
        //列数
        private int spanCount;

        /**
         * spacing is in pixels. spanCount must match the grid's column count.
         */
        public GridSpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }


        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Adapter position decides both the column and whether the item is in the first row.
            int position = parent.getChildAdapterPosition(view);

            //按列分配左右间距
            int edge = spacing * (spanCount + 1) / spanCount;

            int column = position % spanCount;
            // Example with spacing 6 and 3 columns: edge = 8. Columns get left/right of 6/2, 4/4
            // and 2/6, so each item gives up 8 px in total and all columns stay the same width.
            outRect.left = spacing * (column + 1) - edge * column;
            outRect.right = edge * (column + 1) - spacing * (column + 1);

            //第一行以外加上间距
            if (position >= spanCount) {
                outRect.top = spacing;
            }

        }
    }

}
