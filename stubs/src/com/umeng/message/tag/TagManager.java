/*
 * Stand-in for UMeng push's tag manager (com.umeng.message.tag.TagManager, not served): the
 * device's tags are kept in memory (in place of the push server) and every call answers from them.
 */
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    /** The push service's limit of tags per device. */
    private static final int MAX_TAGS = 1024;
    private final Set<String> tags = new LinkedHashSet<>();

    public interface TagListCallBack {
        void onMessage(boolean success, List<String> tags);
    }

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public synchronized void getTags(TagListCallBack callBack) {
        callBack.onMessage(true, new ArrayList<>(tags));
    }

    public synchronized void addTags(TCallBack callBack, String... add) {
        tags.addAll(Arrays.asList(add));
        callBack.onMessage(true, result());
    }

    public synchronized void deleteTags(TCallBack callBack, String... delete) {
        tags.removeAll(Arrays.asList(delete));
        callBack.onMessage(true, result());
    }

    private ITagManager.Result result() {
        ITagManager.Result result = new ITagManager.Result();
        result.status = "ok";
        result.remain = MAX_TAGS - tags.size();
        return result;
    }
}
