/*
 * Opens pages of another app by firing intents from the given activity. Most pages go through one
 * router action, told apart by extras such as page or pageId, while some use an action of their
 * own.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the game-center app's pages by intent.
 */
public final class RouterHelper {

    private static final String ACTION_ROUTER = "com.m4399.gamecenter.action.ROUTER";

    /**
     * Whether an installed activity answers the action.
     */
    public static boolean isSupported(String action) {
        // Callers can check this first, since startActivity throws ActivityNotFoundException when
        // nothing answers the intent.
        return !AppContext.get().getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }

    public static void routeTo(Activity activity, int pageId) {
        activity.startActivity(new Intent(ACTION_ROUTER).putExtra("pageId", pageId));
    }

    public static void routeToThread(Activity activity, int tid, int orientation, Bundle extras) {
        Intent intent = new Intent(ACTION_ROUTER).putExtra("page", "thread")
                .putExtra("tid", tid).putExtra("orientation", orientation);
        // The extras are added last, so a key such as tid or orientation in them replaces the
        // value set above.
        if (extras != null) intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void routeToZoneTopic(Activity activity) {
        routeAction(activity, "com.m4399.gamecenter.action.ZONE_TOPIC");
    }

    public static void routeAction(Activity activity, String action) {
        activity.startActivity(new Intent(action));
    }

    public static void routeToCircle(Activity activity) {
        activity.startActivity(new Intent(ACTION_ROUTER).putExtra("page", "circle"));
    }

    public static void routeToGame(Activity activity, int tab, int gameId) {
        activity.startActivity(new Intent(ACTION_ROUTER).putExtra("page", "game")
                .putExtra("tab", tab).putExtra("gameId", gameId));
    }
}
