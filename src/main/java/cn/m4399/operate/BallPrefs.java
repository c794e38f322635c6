/*
 * Persists per-user flags for the floating ball in PreferenceStore2, each key being a fixed prefix
 * plus "_" and the current user's uid, so every account has its own set. The consume methods read
 * a flag and flip it in the same call, which gives a one-time answer. The other methods read or
 * set click and read state, and a counter keyed by date limits an event to three a day.
 */
package cn.m4399.operate;

import java.util.Calendar;

/**
 * Wrapper in {@link PreferenceStore2} to store states of floating ball.
 */
public class BallPrefs {
    private static final String KEY_CLICKED_BALL_VIP = "key_has_clicked_ball_vip";
    private static final String KEY_CLICKED_BALL = "key_has_clicked_ball";
    private static final String KEY_FIRST_CLOCK_PROMPT = "key_first_clock_prompt";
    private static final String KEY_FIRST_CREATE_BALL = "key_first_create_ball";
    private static final String KEY_PROMPT_NOTICE = "key_has_prompt_notice";
    private static final String KEY_CLICK_NEW_MSG = "key_has_click_new_msg";

    /**
     * Marks whether the ball was created for the first time.
     */
    private String firstCreateKey() {
        return KEY_FIRST_CREATE_BALL + "_" + session().getUser().uid;
    }

    /**
     * Keeps the id of the last read message.
     */
    private String newMsgKey() {
        return KEY_CLICK_NEW_MSG + "_" + session().getUser().uid;
    }

    /**
     * Mark the first-time showing of clock in prompt.
     */
    private String clockPromptKey() {
        return KEY_FIRST_CLOCK_PROMPT + "_" + session().getUser().uid;
    }

    private SdkManager session() {
        return SdkManager.getInstance();
    }

    /**
     * @param reset True to reset.
     * @return true if the clock prompt has not been shown yet.
     */
    boolean consumeClockPrompt(boolean reset) {
        // With reset false this only reads the flag. With reset true, the first true read stores
        // false, so every later call returns false.
        boolean first = PreferenceStore2.getBoolean(clockPromptKey(), true);

        if (first && reset) PreferenceStore2.putBoolean(clockPromptKey(), false);

        return first;
    }

    /**
     * Returns false the first time for a given announceId and user, storing true at once, and true
     * on every later call.
     */
    boolean consumePromptNotice(String announceId) {
        boolean prompted = PreferenceStore2.getBoolean(promptNoticeKey(announceId), false);

        if (!prompted) PreferenceStore2.putBoolean(promptNoticeKey(announceId), true);

        return prompted;
    }

    /**
     * Returns true once per user and then stores false; the flag lives under the key built by
     * firstCreateKey.
     */
    boolean consumeVipPrompt() {
        boolean vip = PreferenceStore2.getBoolean(firstCreateKey(), true);
        if (vip) PreferenceStore2.putBoolean(firstCreateKey(), false);

        return vip;
    }

    /**
     * 一天最多计 3 次，超过后返回 true
     */
    boolean isDailyLimitReached() {
        boolean limited = false;

        Calendar dateTime = Calendar.getInstance();
        // The key is year-month-day-uid, with the month zero-based as Calendar gives it, so each
        // day starts a new counter.
        String key = dateTime.get(Calendar.YEAR)
            + "-" + dateTime.get(Calendar.MONTH)
            + "-" + dateTime.get(Calendar.DATE)
            + "-" + session().getUser().uid;
        // Calls 1 to 3 of a day store 1, 2 and 3 and return false; the fourth and later calls
        // return true without changing the count.
        int limitCount = PreferenceStore2.getInt(key, 0);
        if (limitCount < 3) {
            PreferenceStore2.putInt(key, ++limitCount);
        } else {
            limited = true;
        }
        return limited;
    }

    /**
     * A VIP user (vipLevel not 0) is judged only by the VIP flag, others only by the plain click
     * flag.
     */
    boolean hasNotClickedBall() {
        // Reads the VIP flag for VIP users.
        return session().getUser().vipLevel == 0
            ? !PreferenceStore2.getBoolean(clickedBallKey(), false)
            : !PreferenceStore2.getBoolean(vipKey(), false);
    }

    /**
     * True for a VIP user whose VIP flag is unset, even if the plain flag was set while the user
     * had vipLevel 0.
     */
    boolean isVipPending() {
        return session().getUser().vipLevel != 0 && !PreferenceStore2.getBoolean(vipKey(), false);
    }

    /**
     * Always sets the plain flag; the VIP flag is also set, once, when the user is VIP.
     */
    void markBallClicked() {
        PreferenceStore2.putBoolean(clickedBallKey(), true);

        boolean markVip = session().getUser().vipLevel != 0;
        markVip = markVip && !PreferenceStore2.getBoolean(vipKey(), false);
        if (markVip) PreferenceStore2.putBoolean(vipKey(), true);
    }

    private String promptNoticeKey(String announceId) {
        return KEY_PROMPT_NOTICE + "_" + session().getUser().uid + "_" + announceId;
    }

    private String clickedBallKey() {
        return KEY_CLICKED_BALL + "_" + session().getUser().uid;
    }

    /**
     * id must be non-null because equals is called on it; with nothing stored the read gives null
     * and the result is false.
     */
    public boolean isNewMsgRead(String id) {
        String readId = PreferenceStore2.getString(newMsgKey(), null);
        return id.equals(readId);
    }

    void markNewMsgRead(String id) {
        PreferenceStore2.putString(newMsgKey(), id);
    }

    private String vipKey() {
        return KEY_CLICKED_BALL_VIP + "_" + session().getUser().uid;
    }
}
