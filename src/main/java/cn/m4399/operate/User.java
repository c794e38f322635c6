/*
 * Carries the signed-in user's ids, names and access token as immutable values, built only by code
 * in this package.
 */
package cn.m4399.operate;

/**
 * The user as the game sees it.
 */
public class User {
    private final String uid;
    private final String name;
    private final String nick;
    private final String accessToken;

    User(String uid, String name, String nick, String accessToken) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        // Leaves the access token out, so printing a User does not show it.
        return "User{uid='" + uid + "', name='" + name + "', nick='" + nick + "'}";
    }
}
