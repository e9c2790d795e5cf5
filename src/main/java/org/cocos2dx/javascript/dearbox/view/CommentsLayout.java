/*
 * A bottom-anchored reply panel that the host opens and closes through the static show() and
 * close() methods. Those methods store the request settings in static fields and post true or
 * false to the shared shouldShow LiveData, and the observer each instance registers applies them.
 * On true it loads the default text, sets the length limit, attaches itself to the host layout and
 * opens the keyboard; on false it clears and detaches itself. While shown, each text edit reports
 * the content and @-user IDs to the JS function named by mUpdateTextCall. Send reports to
 * mResultCall, first uploading the chosen photo if there is one. Keyboard height reports move the
 * panel to sit just above the keyboard.
 */
package org.cocos2dx.javascript.dearbox.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solnevik.dearIceBox.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.javascript.dearbox.activity.PublishFriendActivity;
import org.cocos2dx.javascript.dearbox.adapter.EmojiAdapter;
import org.cocos2dx.javascript.dearbox.adapter.PictureAdapter;
import org.cocos2dx.javascript.dearbox.easyphotos.EasyPhotos;
import org.cocos2dx.javascript.dearbox.engine.ImageEngine;
import org.cocos2dx.javascript.dearbox.easyphotos.models.album.entity.Photo;
import org.cocos2dx.javascript.dearbox.easyphotos.utils.file.FileUtils;
import org.cocos2dx.javascript.dearbox.keyboard.KeyboardHeightObserver;
import org.cocos2dx.javascript.dearbox.keyboard.KeyboardHeightProvider;
import org.cocos2dx.javascript.dearbox.util.FileUploadUtil;
import org.cocos2dx.javascript.dearbox.util.ToastUtil;
import org.cocos2dx.javascript.dearbox.util.Utils;
import org.cocos2dx.lib.Cocos2dxActivity;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

/**
 * 回复评论布局
 */
public class CommentsLayout extends FrameLayout implements KeyboardHeightObserver {

    /**
     * These settings are static, written by show() and reset by close(), so every instance
     * observing shouldShow reads the same values.
     */
    private static String mDefaultText = "";
    private static boolean mShowEmoji = false;
    private static boolean mShowImage = false;
    private static boolean mShowAt = false;
    private static String mUpdateTextCall;
    private static String mResultCall;
    /**
     * A value of 0 means no length limit, both in the observer and in the emoji insertion check.
     */
    private static int mMaxCount;
    private static String mHintText;
    private ImageView mImageBg;
    private ImageView mEmoji;
    private ConstraintLayout mPicture;
    private ImageView mAt;
    private RecyclerView mRecyclerView;
    private ArrayList<Photo> imageList = new ArrayList<>();
    private PictureAdapter pictureAdapter = new PictureAdapter(imageList);
    private EmojiAdapter mAdapter;
    /**
     * Holds null until the first show() or close(); postValue delivers the change on the main
     * thread.
     */
    private static MutableLiveData<Boolean> shouldShow = new MutableLiveData<>();
    public static final int CHOOSE_PICTURE = 115;
    /**
     * The single chosen picture; when it is non-null, send uploads it before reporting. The album
     * picker is limited to one photo.
     */
    private Photo photo = null;
    private Context mContext;
    private LoadingView mLoading;
    /**
     * Last non-zero measured height of the background, kept so the panel can still be positioned
     * when a later measurement returns 0.
     */
    private int mBgHeight = 0;
    /**
     * Host container to which this panel and its loading overlay are added and from which they are
     * removed.
     */
    private FrameLayout mLayout ;

    public CommentsLayout(Context context, FrameLayout layout) {
        this(context, null,layout);
    }

    public CommentsLayout(Context context, AttributeSet attrs,FrameLayout layout) {
        this(context, attrs, 0,layout);
    }

    /**
     * Starts GONE and detached; it only appears once shouldShow turns true. The context must be a
     * Cocos2dxActivity, because it is cast for the keyboard provider and the pickers.
     */
    public CommentsLayout(Context context, AttributeSet attrs, int defStyleAttr,FrameLayout layout) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mLayout = layout;
        setVisibility(GONE);
        mAdapter = new EmojiAdapter();
        View.inflate(context, R.layout.layout_comment_fielded, this);
        initView();
        initListener();
        shouldShow.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show) {
                    setVisibility(VISIBLE);
                    // The default text is applied once and then cleared, so a later show() without
                    // content does not repeat it.
                    if (!mDefaultText.isEmpty()) {
                        msgEditText.convertText(mDefaultText);
                        mDefaultText = "";
                    }
                    clearAnimation();
                    // Example: a max of 50 sets both the counter and a 50-character LengthFilter,
                    // while 0 lifts both to Integer.MAX_VALUE.
                    if (mMaxCount != 0){
                        msgEditText.setMaxCount(mMaxCount);
                        msgEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxCount)});
                    } else {
                        msgEditText.setMaxCount(Integer.MAX_VALUE);
                        msgEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                    }

                    // The emoji grid starts hidden on every open, and the panel is pinned to the
                    // screen bottom at its background height. With a screen of 2000 and a
                    // background of 300, it spans 1700 to 2000 until the keyboard report moves it.
                    mRecyclerView.setVisibility(GONE);
                    layout(0, Utils.getScreenHeight() - mImageBg.getHeight(), Utils.getScreenWidth(), Utils.getScreenHeight());
                    // The icon visibility, hint, focus and keyboard opening run 100 ms later,
                    // after the view has been attached and laid out.
                    msgEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEmoji.setVisibility(mShowEmoji?VISIBLE:GONE);
                            mPicture.setVisibility(mShowImage? VISIBLE:GONE);
                            mAt.setVisibility(mShowAt? VISIBLE:GONE);
                            findViewById(R.id.ll_layout).requestLayout();
                            msgEditText.setHint(mHintText);
                            msgEditText.requestFocus();
                            Utils.openSoftInput(mContext, msgEditText);
                        }
                    }, 100);
                    // The panel is added only when it has no parent, so repeated show() calls
                    // never add it twice.
                    if (getParent() == null) {
                        mLayout.addView(CommentsLayout.this);
                    }
                } else {
                    // Restores all three icons, drops the photo and its marker, and clears the
                    // text. shouldShow is already false at this point, so the text watcher sends
                    // no update for the clearing.
                    setVisibility(GONE);
                    msgEditText.setText("");
                    mEmoji.setVisibility(VISIBLE);
                    mPicture.setVisibility(VISIBLE);
                    mAt.setVisibility(VISIBLE);
                    mRecyclerView.setVisibility(GONE);
                    photo = null;
                    findViewById(R.id.group_red).setVisibility(GONE);
                    if (getParent() != null) {
                        mLayout.removeView(CommentsLayout.this);
                    }
                }
            }

        });
        keyboardHeightProvider = new KeyboardHeightProvider((Cocos2dxActivity) mContext);
        // start() is posted so it runs once the view is attached to a window.
        findViewById(R.id.layout).post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });
        keyboardHeightProvider.setKeyboardHeightObserver(this::onKeyboardHeightChanged);
    }

    private void initListener() {
        // The empty listener makes the background consume taps, so they do not fall through to the
        // game view behind it.
        mImageBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Toggles the emoji grid and closes the keyboard, so the grid and the keyboard are not
        // left open together.
        mEmoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //展开emoji
                if (mRecyclerView.getVisibility() == VISIBLE) {
                    mRecyclerView.setVisibility(GONE);
                } else {
                    mRecyclerView.setVisibility(VISIBLE);
                }
                Utils.closeSoftInput(mContext);
            }
        });
        mPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeSoftInput(mContext);
                // The current photo is passed as pre-selected, so reopening the album shows it
                // ticked; the limit is one picture.
                ArrayList<Photo> selectedPhotos = new ArrayList<>();
                if (photo != null) {
                    selectedPhotos.add(photo);
                }
                // The 100 ms delay lets the keyboard close before the album activity starts.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EasyPhotos.createAlbum((Cocos2dxActivity) mContext, false, false, new ImageEngine() {
                            @Override
                            public Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri uri, int maxWidth, int maxHeight) throws Exception {
                                return Glide.with(context).asBitmap().load(uri).submit(maxWidth, maxHeight).get();
                            }

                            @Override
                            public void loadGif(@NonNull Context context, @NonNull Uri gifUri, @NonNull ImageView imageView) {
                                Glide.with(context).asGif().load(gifUri).into(imageView);
                            }

                            @Override
                            public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri gifUri, @NonNull ImageView imageView) {
                                Glide.with(context).asBitmap().load(gifUri).into(imageView);
                            }

                            @Override
                            public void loadPhoto(@NonNull Context context, @NonNull Uri photoUri, @NonNull ImageView imageView) {
                                Glide.with(context).load(photoUri).into(imageView);
                            }
                        }).setFileProviderAuthority("com.solnevik.dearIceBox.fileprovider")
                                .setCount(1)
                                .setSelectedPhotos(selectedPhotos)
                                .start(CHOOSE_PICTURE);
                    }
                }, 100);
            }
        });
        // Opens the friend picker for a result under the AT_FRIEND request code, again after
        // letting the keyboard close.
        mAt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeSoftInput(mContext);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, PublishFriendActivity.class);
                        ((Cocos2dxActivity) mContext).startActivityForResult(intent, AT_FRIEND);
                    }
                }, 100);

            }
        });

        findViewById(R.id.iv_fielded_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is refused only when there is neither text nor a photo; either one alone
                // is enough.
                if (msgEditText.getCocosContent().isEmpty() && photo == null) {
                    Toast.makeText(mContext, "随便说点什么吧~", Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.closeSoftInput(mContext);
                mRecyclerView.setVisibility(GONE);
                sendContentToCocos();
            }
        });

       msgEditText.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

           }

           @Override
           public void afterTextChanged(Editable editable) {
               // Updates are sent only while the panel is shown, so programmatic clears during
               // hiding are not reported.
               if (shouldShow.getValue()) {
                   JSONObject params = new JSONObject();
                   params.put("content", msgEditText.getCocosContent());
                   // atUserIDs is included only when at least one @ mention exists; the same rule
                   // applies when sending.
                   if (msgEditText.getUserIdList().size() != 0) {
                       params.put("atUserIDs", msgEditText.getUserIdArrayJson());
                   }
                   CocoUtils.invokeJsMethod(mContext, mUpdateTextCall, params);
               }
           }
       });

    }

    public static final int AT_FRIEND = 114;
    private MsgEditText msgEditText;
    private KeyboardHeightProvider keyboardHeightProvider;

    private void initView() {
        msgEditText = findViewById(R.id.et_comment);
        mImageBg = findViewById(R.id.iv_bg);
        mEmoji = findViewById(R.id.iv_fielded_emoji);
        mPicture = findViewById(R.id.cl_picture);
        mAt = findViewById(R.id.iv_fielded_at);
        mLoading = new LoadingView(mContext,mLayout);
        // Full width and wrap-content height, gravity bottom inside the host FrameLayout.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mAdapter.setEmojiListener(new EmojiAdapter.OnEmojiClick() {
            @Override
            public void clickEmoji(String emoji) {

                // Inserts the emoji at the cursor and reapplies the text so the length filter
                // trims any overflow. Example: with a max of 10, a cursor at 9 and an emoji of
                // length 2, 11 > 10, so the cursor goes to 9. With a max of 0 it goes to start
                // plus length.
                int start = msgEditText.getSelectionStart();
                Editable editable = msgEditText.getText();
                editable.insert(start, emoji); //向EditText当前光标位置添加表情字符
                msgEditText.setText(editable);
                // a max count of 0 means no limit
                if (start + emoji.length() > mMaxCount && mMaxCount != 0) {
                    msgEditText.setSelection(mMaxCount - 1);
                } else {

                    msgEditText.setSelection(start + emoji.length());
                }
            }
        });
        mRecyclerView = findViewById(R.id.rv_emoji);
        // Emoji grid with seven columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 7));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Without a photo, the result callback fires at once and the panel closes. With a photo, both
     * wait for the upload.
     */
    private void sendContentToCocos() {
        JSONObject params = new JSONObject();
        params.put("content", msgEditText.getCocosContent());
        if (msgEditText.getUserIdList().size() != 0) {
            params.put("atUserIDs", msgEditText.getUserIdArrayJson());
        }
        //如果有选择图片，进行上传
        if (photo != null) {
            sendContentWithPhoto(params);
        } else {

            CocoUtils.invokeJsMethod(mContext, mResultCall, params);
            close();
        }
    }

    /**
     * A loading overlay covers the host while a temporary file made from the photo URI is
     * uploaded. On error the file is deleted and the overlay dismissed, but the panel stays open
     * with its content and no callback fires. If no file could be made, a toast reports the
     * failure.
     */
    private void sendContentWithPhoto(JSONObject params) {
        mLoading.show();
        File file = FileUtils.getTemporaryFile(FileUtils.getFile(mContext, photo.uri), 1);
        if (file != null) {
            FileUploadUtil.getInstance().upload(file,new FileUploadUtil.OnUploadSuccess(){

                @Override
                public void uploadError() {
                    file.delete();
                    mLoading.dismiss();
                }

                @Override
                public void uploadSuccess(String imageUrl) {

                    mLoading.dismiss();
                    file.delete();
                    // A fixed image-processing query is appended to the uploaded URL, and the
                    // result is sent as a one-element images array.
                    String image = imageUrl + "?imageMogr2/auto-orient/thumbnail/!512x512r";
                    JSONArray images = new JSONArray();
                    images.add(image);
                    params.put("images", images);
                    // The callback uses the SDK's static context rather than mContext and closes
                    // the panel only after a successful upload.
                    CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, mResultCall, params);
                    close();
                }

            });

        } else {
            ToastUtil.show("图片上传失败");
            mLoading.dismiss();
        }

    }


    /**
     * Callable from any thread, since the change is posted; the observer applies the settings
     * later on the main thread. Every field is overwritten, so stale values from an earlier
     * request are not kept.
     */
    public static void show(String content, boolean showEmoji, boolean showImage, boolean showAt, String updateTextCall, final String resultCall, int maxCount, String hintText) {
        mDefaultText = content;
        mShowEmoji = showEmoji;
        mShowImage = showImage;
        mShowAt = showAt;
        mUpdateTextCall = updateTextCall;
        mResultCall = resultCall;
        mMaxCount = maxCount;
        mHintText = hintText;
        shouldShow.postValue(true);
    }

    /**
     * Resets all request settings and posts false so each observing instance hides and detaches.
     * It also closes the keyboard and hides the navigation buttons straight away.
     */
    public static void close() {
        mDefaultText = "";
        mShowEmoji = false;
        mShowImage = false;
        mShowAt = false;
        mUpdateTextCall = "";
        mResultCall = "";
        mMaxCount = 0;
        mHintText = "";
        shouldShow.postValue(false);
        Utils.closeSoftInput(Cocos2dxActivity.getContext());
        Utils.hideVirtualButton();
    }

    public void addMsgEditSpan(String nickName,int userId){
        msgEditText.addAtSpan("@",nickName,String.valueOf(userId));
    }

    /**
     * Replaces any earlier photo; the red marker group shows that a picture is attached.
     */
    public void addPhoto(Photo photo){
        CommentsLayout.this.photo = photo;
        findViewById(R.id.group_red).setVisibility(VISIBLE);
    }

    public void clearPhoto(){
        photo = null;
        findViewById(R.id.group_red).setVisibility(GONE);
    }

    public LoadingView getLoadingView(){
        return mLoading;
    }

    /**
     * Reports are ignored before the first show(), and a hidden panel is forced GONE. Heights
     * above 200 count as an open keyboard: the emoji grid is hidden, and 100 ms later the panel
     * sits just above the keyboard. Example: a screen of 2000, a keyboard of 800 and a background
     * of 300 give a top of 900 and a bottom of 1200.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (shouldShow == null) {
            return;
        }
        if (shouldShow.getValue() == null) {
            return;
        }
        if (!shouldShow.getValue()) {

            CommentsLayout.this.setVisibility(GONE);
            return;
        }
        if (height > 200) {
            if (mImageBg.getHeight() != 0) {
                mBgHeight = mImageBg.getHeight();
            }
            if (mRecyclerView.getVisibility() == VISIBLE) {
                mRecyclerView.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout(0, Utils.getScreenHeight() - mBgHeight - height, Utils.getScreenWidth(), Utils.getScreenHeight() - height);
                }
            }, 100);
        } else {
            // At 200 or below the keyboard counts as closed, so only the navigation buttons are
            // hidden again.
            Utils.hideVirtualButton();
        }
    }

}
