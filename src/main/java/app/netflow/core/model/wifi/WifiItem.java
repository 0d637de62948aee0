/*
 * A network row for the Wi-Fi list adapter, holding its SSID and whether it is the connected
 * network.
 */
package app.netflow.core.model.wifi;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** One scanned network (row type 0). */
public class WifiItem implements MultiItemEntity {
    public String SSID;
    public boolean isConnected;

    public WifiItem(String SSID, boolean isConnected) {
        this.SSID = SSID;
        this.isConnected = isConnected;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
