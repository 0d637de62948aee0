/*
 * Message rows for the Wi-Fi list. The message kind is also the adapter item type, so each kind
 * can get its own layout.
 */
package app.netflow.core.model.wifi;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** The single row shown instead of networks. */
public class WifiMessageItem implements MultiItemEntity {
    public static final int NO_PERMISSION = 1;
    public static final int LOCATION_OFF = 2;
    public static final int WIFI_OFF = 3;
    public static final int NO_WIFI = 10011;

    public final int type;

    public WifiMessageItem(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
