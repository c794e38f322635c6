package cn.m4399.operate;

/**
 * The signed-in user as the SDK keeps it; an empty uid means nobody is signed in.
 */
public class UserInfo {
    public String uid = "";
    public String accessToken;
    public String state;
    public String avatar;
    public String nick;
    public String name;
    public int vipLevel;

    public User toUser() {
        return new User(uid, name, nick, accessToken);
    }
}
