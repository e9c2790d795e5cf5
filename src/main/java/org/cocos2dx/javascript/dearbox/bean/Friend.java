package org.cocos2dx.javascript.dearbox.bean;

import org.cocos2dx.javascript.dearbox.util.CachesUtil;

/**
 * A friend who can be mentioned in a post.
 */
public class Friend {

    private int userId;
    private String nickName;
    private String headImage;

    public Friend(int userId, String nickName, String headImage) {
        this.userId = userId;
        this.nickName = nickName;
        this.headImage = headImage;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    /**
     * The nick name of a cached friend, or null when the id is not among them.
     */
    public static String getNameById(int userId) {
        for (Friend friend : CachesUtil.getPublishUserIds()) {
            if (friend.getUserId() == userId) {
                return friend.getNickName();
            }
        }
        return null;
    }
}
