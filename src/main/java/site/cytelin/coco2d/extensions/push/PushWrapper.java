/*
 * Sets up Umeng push and keeps the device's tags in step with a locally cached tag string. init
 * stores the application context, installs the click and message handlers and registers the
 * device; each successful registration re-applies the cached tags and sends the token to
 * JavaScript. setPushTag caches and parses a tag string, then updateTag runs updateTagsReal, where
 * resetTags deletes the remote tags when they differ from the local list and the full local list
 * is then added. init must run first, because every other method relies on the context it stores.
 */
package site.cytelin.coco2d.extensions.push;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import org.cocos2dx.lib.Cocos2dxActivity;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

public class PushWrapper {
    /**
     * Application context set by init. It is null until then, and in that case the cache methods
     * return null or do nothing.
     */
    static Context context;

    public static String getCacheTag() {
        if (context == null) return null;
        return context.getSharedPreferences("um_push_cache", Context.MODE_PRIVATE)
                .getString("tag_list", null);
    }

    public static void init(Context context) {
        // The application context is kept so that this static field does not hold on to an
        // Activity.
        PushWrapper.context = context.getApplicationContext();
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setNotificationClickHandler(new UMPushClickHandler());
        mPushAgent.setMessageHandler(new UmPushHandler());

        // 自定义渠道名称
        mPushAgent.setNotificationChannelName("消息推送");
        // 静音时长设为0
        mPushAgent.setMuteDurationSeconds(0);
        // 只显示6个通知, 顶替式展示
        mPushAgent.setDisplayNotificationNumber(6);
        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                System.out.println("umpush   " + deviceToken);
                // Re-applies the cached tags after each registration. needSave is false because
                // the string already came from the cache.
                setPushTag(getCacheTag(), false);
                Cocos2dxActivity jsActivity = SolnevikCocoSDK.sContextInstance;
                // The token reaches JavaScript only while a Cocos activity instance is set;
                // otherwise it is dropped.
                if (jsActivity != null) {
                    CocoUtils.invokeJsMethod(jsActivity,
                            "NaitveCallBack.nativeBridge.pushTokenHandle"
                            , deviceToken);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                System.out.println("umpush err   " + code + "  " + message);
            }
        });

    }

    /**
     * Emits exactly one ContentValues and then completes. isSuccess is true only when the remote
     * tags differed and were all deleted; a failed fetch, no change, or a failed delete all give
     * false, which updateTagsReal treats as a reason not to add.
     */
    public static Observable<ContentValues> resetTags(final List<String> tagList) {
        return Observable.create(new Observable.OnSubscribe<ContentValues>() {
            @Override
            public void call(final Subscriber<? super ContentValues> subscriberInner) {
                subscriberInner.onStart();
                final ContentValues cv = new ContentValues();
                PushAgent mPushAgent = PushAgent.getInstance(context);
                final TagManager tagManager = mPushAgent.getTagManager();
                tagManager.getTags(new TagManager.TagListCallBack() {
                    @Override
                    public void onMessage(boolean success,
                                          List<String> remoteTags) {
                        if (!success) {
                            cv.put("isSuccess", false);
                            subscriberInner.onNext(cv);
                            subscriberInner.onCompleted();
                            return;
                        }
                        // need becomes true when the lists differ as sets, checked both ways.
                        // Local [a, b] against remote [a] trips the first loop, local [a] against
                        // remote [a, b] trips the second, and [a, b] against [b, a] leaves need
                        // false. A null or empty remote list always counts as a change.
                        boolean need = false;
                            if (remoteTags == null
                                    || remoteTags.isEmpty()) {
                                need = true;
                            } else {
                                for (String localTag : tagList) {
                                    if (!remoteTags.contains(localTag)) {
                                        need = true;
                                        break;
                                    }
                                }
                                for (String remoteTag : remoteTags) {
                                    if (!tagList.contains(remoteTag)) {
                                        need = true;
                                        break;
                                    }
                                }
                            }
                        // 标签未变化时不再删除和添加
                        if (!need) {
                            // Reporting false here is what stops updateTagsReal from calling
                            // addTags.
                            cv.put("isSuccess", false);
                            subscriberInner.onNext(cv);
                            subscriberInner.onCompleted();
                            return;
                        }
                            // A null list was treated as a change above, so it is replaced with an
                            // empty one to let toArray build an empty array.
                            if (remoteTags == null) {
                                remoteTags = new ArrayList<>();
                            }
                        // Every remote tag is deleted, not just the stale ones, so that the
                        // follow-up add can write the whole local list.
                        tagManager.deleteTags(new TagManager.TCallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess,
                                                          ITagManager.Result result) {
                                        cv.put("isSuccess", isSuccess);
                                        if (isSuccess) {
                                            cv.put("status", result.status);
                                            cv.put("remain", result.remain);
                                            cv.put("errors", result.errors);
                                        }
                                        subscriberInner.onNext(cv);
                                        subscriberInner.onCompleted();
                                    }
                                },
                                remoteTags.toArray(new String[0]));

                    }
                });
            }

        });
    }

    public static void saveCacheTag(String tagString) {
        if (context == null) return;
        // An empty string is ignored and any earlier cached value stays in place. apply writes
        // asynchronously.
        if (TextUtils.isEmpty(tagString)) return;
        context.getSharedPreferences("um_push_cache", Context.MODE_PRIVATE)
                .edit().putString("tag_list", tagString)
                .apply();
    }


    public static void setPushTag(String tagString, boolean needSave) {
        if (TextUtils.isEmpty(tagString)) return;
        if (needSave) {
            // The string is cached before parsing, so it is stored even if it later fails to
            // parse.
            saveCacheTag(tagString);
        }
        // A string that does not start with "[" is taken as one tag, so "vip" becomes [vip]. A
        // JSON array such as ["a","b"] becomes the list a, b.
        if (!tagString.startsWith("[")) {
            updateTag(Arrays.asList(tagString));
            return;
        }
        // Parse errors are swallowed silently, and the cached string stays saved.
        try {
            JSONArray tagArray = JSON.parseArray(tagString);
            // An empty array returns without touching the remote tags, so the remote list cannot
            // be cleared this way.
            if (tagArray == null || tagArray.isEmpty()) return;
            List<String> tagList = new ArrayList<>();
            for (int i = 0; i < tagArray.size(); i++) {
                tagList.add(tagArray.getString(i));
            }
            updateTag(tagList);
        } catch (Throwable throwable) {
        }
    }

    public static void updateTag(List<String> tagList) {
        // Subscribes with no observer, so the outcome of the update is discarded.
        updateTagsReal(tagList).subscribe();
    }

    /**
     * Chains resetTags and addTags into one Observable. It emits a single ContentValues holding
     * isSuccess and, on success, the add result's status, remain and errors.
     */
    public static Observable<ContentValues> updateTagsReal(final List<String> tagList) {
        return Observable.create(new Observable.OnSubscribe<ContentValues>() {
            @Override
            public void call(final Subscriber<? super ContentValues> subscriberInner) {
                subscriberInner.onStart();
                final ContentValues contentValues = new ContentValues();
                resetTags(tagList)
                        .subscribe(new Observer<ContentValues>() {
                            // Left empty because resetTags completes right after its onNext,
                            // before addTags has answered. Completion is signalled from the
                            // addTags callback instead.
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                contentValues.put("isSuccess", false);
                                subscriberInner.onNext(contentValues);
                                subscriberInner.onCompleted();
                            }

                            @Override
                            public void onNext(ContentValues cv) {
                                // A false isSuccess, including the unchanged-tags case, ends the
                                // chain here without adding anything.
                                if (cv == null
                                        || !cv.getAsBoolean("isSuccess")) {
                                    onError(null);
                                    subscriberInner.onCompleted();
                                    return;
                                }
                                PushAgent mPushAgent = PushAgent.getInstance(context);
                                TagManager tagManager = mPushAgent.getTagManager();
                                // Adds the whole local list, because resetTags removed every
                                // remote tag first.
                                tagManager.addTags(new TagManager.TCallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess,
                                                          ITagManager.Result result) {
                                        contentValues.put("isSuccess", isSuccess);
                                        if (isSuccess) {
                                            contentValues.put("status", result.status);
                                            contentValues.put("remain", result.remain);
                                            contentValues.put("errors", result.errors);
                                        }
                                        subscriberInner.onNext(contentValues);
                                        subscriberInner.onCompleted();
                                    }
                                }, tagList.toArray(new String[0]));

                            }
                        });
            }
        });
    }

}
