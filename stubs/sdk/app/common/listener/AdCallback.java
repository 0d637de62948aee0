// Stand-in for the ad SDK's ad callback.
package sdk.app.common.listener;

public interface AdCallback {
    void onAdShow();

    void onAdFinished();
}
