package cn.m4399.operate;

/**
 * What the game tells the SDK before {@link OperateCenter#init}.
 */
public class OperateConfig {
    /**
     * Where the ball first shows; the ordinal is the position the ball reads.
     */
    public enum PopWinPosition {
        POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP
    }

    private String gameKey;
    private PopWinPosition popWinPosition = PopWinPosition.POS_LEFT;
    private int popLogoStyle;
    /**
     * The game's screen orientation, as the game-center app reads it.
     */
    public String screenOrientation = "0";

    public OperateConfig setGameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public OperateConfig setPopWinPosition(PopWinPosition popWinPosition) {
        this.popWinPosition = popWinPosition;
        return this;
    }

    public OperateConfig setPopLogoStyle(int popLogoStyle) {
        this.popLogoStyle = popLogoStyle;
        return this;
    }

    public OperateConfig setScreenOrientation(int screenOrientation) {
        this.screenOrientation = String.valueOf(screenOrientation);
        return this;
    }

    public String getGameKey() {
        return gameKey;
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    public int getPopLogoStyle() {
        return popLogoStyle;
    }
}
