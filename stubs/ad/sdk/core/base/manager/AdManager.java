package ad.sdk.core.base.manager;

/**
 * Stand-in for the ad SDK's switch board (the server-side ad and money switches). Each switch is
 * a public field a test may set.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public boolean cashEnabled = true;
    public boolean hasAd = true;
    public boolean featureEnabled = true;
    public boolean freeTrafficEnabled = true;
    public boolean requestBlocked = false;
    public boolean boostFullscreen = false;
    public boolean safeFullscreen = false;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isCashEnabled() {
        return cashEnabled;
    }

    public boolean hasAd() {
        return hasAd;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public boolean isFreeTrafficEnabled() {
        return freeTrafficEnabled;
    }

    public boolean isRequestBlocked() {
        return requestBlocked;
    }

    public boolean isBoostFullscreen() {
        return boostFullscreen;
    }

    public boolean isSafeFullscreen() {
        return safeFullscreen;
    }
}
