package app.netflow.core.event.callback;

public interface StatusCallback {
    /** state: NetworkUtil.getNetworkLevel; name: the Wi-Fi SSID on Wi-Fi, else "". */
    void onStatus(byte state, String name);
}
