/*
 * Text field that holds @-mentions of friends as spans over inserted "@name " text and converts
 * between that and a "@h<id>@t" form. addAtSpan inserts a mention at the cursor and attaches an
 * AtSpan plus a colour span. getUserIdList and getCocosContent read back only those spans whose
 * covered text still equals the stored name. convertText rebuilds mentions from the "@h<id>@t"
 * form by alternating plain inserts with addAtSpan calls. onSelectionChanged keeps the cursor out
 * of a mention, and onTextChanged clears a whole mention when backspace removes its last char.
 */
package org.cocos2dx.javascript.dearbox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import lib.json.core.JsonList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.dearbox.bean.Friend;
import org.cocos2dx.javascript.dearbox.util.ToastUtil;

public class MsgEditText extends AppCompatEditText {
    public MsgEditText(Context context) {
        super(context);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Character limit checked only by addAtSpan. Typed text is not capped here; setMaxCount
     * changes the limit.
     */
    private int mMaxCount = 200;

    /**
     * Range and covered text for one mention before it becomes an AtSpan. The text includes the
     * "@" and the trailing space, and that full string becomes the span's name.
     */
    public class UnSpanText {

        UnSpanText(int start, int end, String returnText) {
            this.start = start;
            this.end = end;
            this.returnText = returnText;
        }

        int start;
        int end;
        String returnText;

    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the mention, so the covered text
     * still matches the name.
     */
    private void makeSpan(Spannable mySpannable, UnSpanText span, String userId) {
        AtSpan atSpan = new AtSpan(span.returnText, userId);//新建一个我们定义好的样式
        mySpannable.setSpan(atSpan, span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//将样式添加到SpannableString中指定位置(比如位置1到5)
    }

    private StringBuilder builder;

    @SuppressLint("ResourceAsColor")
    public void addAtSpan(String atsign, String nameText, String userId) {
        // Counts distinct mentioned ids. At 10, a new id is refused, but an id that is already
        // mentioned may be added again. Integer.valueOf throws NumberFormatException for a
        // non-numeric userId.
        ArrayList<Integer> userIdLists = getUserIdList();
        HashSet hashSet = new HashSet();
        for (int i = 0; i < userIdLists.size(); i++) {
            hashSet.add(userIdLists.get(i));
        }
        if (hashSet.size() == 10 && !hashSet.contains(Integer.valueOf(userId))) {
            ToastUtil.show("最多只能@10个好友哟~");
            return;
        }
        builder = new StringBuilder();
        // atsign "@" with name "Tom" gives "@Tom ". An empty atsign gives "Tom ".
        if (!TextUtils.isEmpty(atsign)) {
            builder.append(atsign).append(nameText).append(" ");
        } else {
            builder.append(nameText).append(" ");
        }
        // Mention plus current text must fit the limit. With 196 chars, "@Tom " (5) makes 201 >
        // 200, so it is refused.
        if (builder.toString().length() + getText().toString().length() <= mMaxCount) {

        } else {
            ToastUtil.show("@TA会超出最大文字限制哟QVQ");
            return;
        }
        getText().insert(getSelectionStart(), builder.toString());
        // Copying the Editable into a SpannableString keeps the existing mention spans, so earlier
        // mentions survive the setText below.
        SpannableString mySpannable = new SpannableString(getText());
        // After the insert, the cursor sits right after the new text, so the span starts that many
        // chars back. Cursor at 3 plus "@Tom " gives end 8 and start 3.
        int start = this.getSelectionEnd() - builder.toString().length();
        int end = getSelectionEnd();
        makeSpan(mySpannable, new UnSpanText(start, end, builder.toString()), userId);
        mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#05C1FF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(mySpannable);
        // setText replaces the content, so the cursor is put back right after the new mention.
        setSelection(end);
    }

    public void convertText(String msgContent) {
        // Splitting on "@h" plus 5–10 digits leaves the text between mentions, and each later
        // piece still starts with "@t". For "hi @h12345@t there", the pieces are "hi " and "@t
        // there", and the queue holds 12345.
        String[] messages = msgContent.split("@h[0-9]{5,10}");
        Matcher matcher = Pattern.compile("[0-9]{5,10}@t").matcher(msgContent);
        Queue<Integer> queue = new LinkedList<>();
        while (matcher.find()) {
            // Ids keep their order in the text. A ten-digit id above Integer.MAX_VALUE makes
            // Integer.valueOf throw NumberFormatException.
            int id = Integer.valueOf(matcher.group().replace("@t", ""));
            queue.offer(id);
        }
        if (msgContent.startsWith("@h[0-9]{5,10}")) {
            int id = queue.poll();
            String name = Friend.getNameById(id);
            addAtSpan("@", name, String.valueOf(id));
        }
        // Each piece is inserted with "@t" removed, and then the next queued id becomes a mention
        // after it. Pieces and mentions therefore alternate, and extra pieces get no mention once
        // the queue is empty.
        for (int i = 0; i < messages.length; i++) {
            String msg = messages[i].replace("@t", "");
            Editable editable = getText();
            editable.insert(getSelectionStart(), msg);
            setText(editable);
            // Moves the cursor to the end so the following addAtSpan inserts after the piece just
            // added.
            setSelection(getText().toString().length());
            if (!queue.isEmpty()) {
                int id = queue.poll();
                String name = Friend.getNameById(id);
                addAtSpan("@", name, String.valueOf(id));
            }
        }
    }

    /**
     * 获取发送到cocos的内容   @h12345678@t haha @h12345678@t
     */
    public String getCocosContent() {
        // Only mentions whose covered text still equals the stored name are converted. The text
        // each one covers is replaced with "@h<id>@t"; the copy moves the later spans along.
        Editable content = new SpannableStringBuilder(getText());
        AtSpan[] atSpans = content.getSpans(0, content.length(), AtSpan.class);//获取所有@span
        for (AtSpan span : atSpans) {
            String name = content.toString().substring(content.getSpanStart(span), content.getSpanEnd(span));
            String sname = span.getName();
            if (name.equals(sname)) {
                content.replace(content.getSpanStart(span), content.getSpanEnd(span), "@h" + span.getUserId() + "@t");
            }
        }
        return content.toString();
    }

    /**
     * Same filtered ids as getUserIdList, in a JsonList. The list is empty when there is no valid
     * mention.
     */
    public JsonList getUserIdArrayJson() {
        JsonList userIdArrays = new JsonList();
        ArrayList<Integer> ids = getUserIdList();
        if (ids.size() != 0) {
            for (int i = 0; i < ids.size(); i++) {
                userIdArrays.add(ids.get(i));
            }
        }
        return userIdArrays;
    }

    /**
     * Gives one entry per valid span, so duplicate ids are kept. A span whose text was edited away
     * from its name is skipped. parseInt throws if a stored id is not numeric.
     */
    public ArrayList<Integer> getUserIdList() {
        AtSpan[] atSpans = getText().getSpans(0, getText().length(), AtSpan.class);//获取所有@span
        ArrayList<Integer> list = new ArrayList<>();
        for (AtSpan span : atSpans) {
            String name = getText().toString().substring(getText().getSpanStart(span), getText().getSpanEnd(span));
            String sname = span.getName();
            if (!name.equals(sname)) {
                continue;
            }
            list.add(Integer.parseInt(span.getUserId()));
        }
        return list;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        AtSpan[] spans = text.getSpans(0, text.length(), AtSpan.class);
        for (AtSpan span : spans) {
            // Strict bounds let the cursor rest at either edge. For a span at 3..8, selStart 5
            // jumps to 8. That setSelection calls back here with 8, which no longer matches, so it
            // does not loop.
            if (getText().getSpanEnd(span) > selStart && getText().getSpanStart(span) < selStart) {//在@span内
                setSelection(getText().getSpanEnd(span));
                break;
            }
        }
    }

    /**
     * A one-char delete at a mention's end that leaves it short of its name means its last char
     * was removed. The rest of the span is then deleted, so backspace clears the whole mention.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (lengthBefore == 1 && lengthAfter == 0) {
            Editable editable = getText();
            AtSpan[] spans = editable.getSpans(0, editable.length(), AtSpan.class);
            for (AtSpan span : spans) {
                // The text is already after the deletion. For "@Tom " at 3..8, backspace removes
                // the space: the span becomes 3..7 with start 7, and "@Tom" ≠ "@Tom ", so 3..7 is
                // deleted. That delete re-enters with lengthBefore 4 and is ignored.
                if (getText().getSpanEnd(span) == start && !text.subSequence(getText().getSpanStart(span), start).toString().equals(span.getName())) {
                    getText().delete(getText().getSpanStart(span), getText().getSpanEnd(span));
                    break;
                }
            }
        }
    }

    public void setMaxCount(int mMaxCount) {
        this.mMaxCount = mMaxCount;
    }

    /**
     * Its draw and measure hooks change nothing, so it only marks a range and carries the name and
     * id. The colour comes from the separate ForegroundColorSpan.
     */
    private class AtSpan extends MetricAffectingSpan {

        private String name;
        private String userId;

        public AtSpan(String name, String userId) {
            this.name = name;
            this.userId = userId;
        }


        public String getName() {
            return name;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public void updateDrawState(TextPaint tp) {

        }

        @Override
        public void updateMeasureState(TextPaint p) {

        }
    }
}
