/*
 * Lets the user pick a friend to mention when publishing, searching by user id or nickname. On
 * start it asks the script side for the friend list. The script answers by calling setFriendList
 * with JSON, which fills the static lists and redraws. Typing in the search box filters the shown
 * list, and tapping a row returns that friend's nickname and id as the activity result and closes
 * the screen.
 */
package org.cocos2dx.javascript.dearbox.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.dearIceBox.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.cocos2dx.javascript.dearbox.adapter.AtFriendAdapter;
import org.cocos2dx.javascript.dearbox.bean.Friend;
import org.cocos2dx.javascript.dearbox.util.CachesUtil;
import org.cocos2dx.javascript.dearbox.util.Utils;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

/**
 * 发表时朋友列表数据
 */
public class PublishFriendActivity extends BaseActivity {

    /**
     * Extra keys under which the chosen friend is returned to the caller.
     */
    public static final String FRIEND_NAME = "friend_name";
    public static final String FRIEND_ID = "friend_id";

    /**
     * These are static so the script callback can reach them without an instance. list is the same
     * object handed to the adapter, so it is only cleared and refilled, never reassigned;
     * otherwise the adapter would keep showing the old object.
     */
    private static AtFriendAdapter mAdapter;
    private static ArrayList<Friend> originalList = new ArrayList<>();
    private static ArrayList<Friend> list = new ArrayList<>();

    /**
     * 由js代码进行赋值
     */
    public static void setFriendList(String json) {
        // Expects a JSON array of objects with userId, nickName and headImage, and each call
        // replaces the whole list. The adapter must already exist, so this may only run after
        // initView.
        originalList.clear();
        JSONArray jsonArray = (JSONArray) JSON.parse(json);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject friendInfo = (JSONObject) jsonArray.get(i);
            int userId = friendInfo.getIntValue("userId");
            String nickName = friendInfo.getString("nickName");
            String headImage = friendInfo.getString("headImage");
            Friend friend = new Friend(userId, nickName, headImage);
            originalList.add(friend);
        }

        CachesUtil.savePublishUserIds(originalList);

        // Resets the shown list to the full list, dropping any earlier filter.
        list.clear();
        list.addAll(originalList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_freind;
    }

    private void updateFriendList(String keys) {
        // An empty query shows every friend again.
        if (keys.isEmpty() || "".equals(keys)) {
            list.clear();
            list.addAll(originalList);
            mAdapter.notifyDataSetChanged();
        } else {
            keys.length();

            // A case-sensitive substring match on the id's decimal text or on the nickname: the
            // query "12" keeps user 3120 and a friend named "Lu12".
            ArrayList<Friend> temp = new ArrayList<>();
            for (Friend friend : originalList) {
                if (String.valueOf(friend.getUserId()).contains(keys) || friend.getNickName().contains(keys)) {
                    temp.add(friend);
                }
            }

            list.clear();
            list.addAll(temp);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void initData() {
        //告诉js端需要朋友列表的数据
        CocoUtils.invokeJsMethod(SolnevikCocoSDK.sContextInstance, "NaitveCallBack.nativeBridge.N2S_GetFriendData", "S2N_GetFriendData");
    }

    @Override
    public void initView() {

        mAdapter = new AtFriendAdapter(list, this);
        RecyclerView recyclerView = findViewById(R.id.rv_friend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus.
        Utils.closeSoftInput(this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EditText keysEditText = findViewById(R.id.et_search);
        keysEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                updateFriendList(s.toString());
            }
        });

        mAdapter.setListener(new AtFriendAdapter.OnFriendSelectListener() {
            @Override
            public void select(int position) {
                // position indexes the filtered list, so the friend returned is the one the user
                // sees in that row.
                Utils.closeSoftInput(PublishFriendActivity.this);
                Intent intent = new Intent();
                intent.putExtra(FRIEND_NAME, list.get(position).getNickName());
                intent.putExtra(FRIEND_ID, list.get(position).getUserId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
