package unnamed;

/**
 * When an interstitial runs the action it was given: the values InterstitialHelperBase.getState()
 * returns.
 */
public final class ActionTiming {
    public static final int BEFORE_AD = 0;
    public static final int ON_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_CLOSE_OR_FAILURE = 3;

    private ActionTiming() {
    }
}
