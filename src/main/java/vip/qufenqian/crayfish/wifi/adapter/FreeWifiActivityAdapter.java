/*
 * RecyclerView adapter for a Wi-Fi list that mixes network rows with single message rows;
 * BaseMultiItemQuickAdapter picks each row's layout from the item's getItemType. Type 0 rows are
 * WifiItem entries shown with a caller-supplied layout. The four WifiMessageItem types share one
 * error layout and differ only in the fixed text that convert writes into it.
 */
package vip.qufenqian.crayfish.wifi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import app.netflow.core.model.wifi.WifiItem;
import app.netflow.core.model.wifi.WifiMessageItem;

import vip.qufenqian.netflowlibrary.R;

public class FreeWifiActivityAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public FreeWifiActivityAdapter(List<MultiItemEntity> data, @LayoutRes int wifiItemLayoutId) {
        super(data);
        // Type 0 maps to the caller's layout; convert casts such items to WifiItem, so any item
        // that reports type 0 must be a WifiItem.
        addItemType(0, wifiItemLayoutId);
        // All four message types reuse the same error layout, so each one's text has to be set by
        // type in convert.
        addItemType(WifiMessageItem.NO_WIFI, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(WifiMessageItem.NO_PERMISSION, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(WifiMessageItem.LOCATION_OFF, R.layout.wifi_layout_free_wifi_item_error);
        addItemType(WifiMessageItem.WIFI_OFF, R.layout.wifi_layout_free_wifi_item_error);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void convert(BaseViewHolder helper, MultiItemEntity item) {
        // A type not listed here falls through the switch with no binding.
        switch (item.getItemType()) {
            case 0:
                WifiItem entity = (WifiItem) item;
                TextView nameTv = helper.itemView.findViewById(R.id.nameTv);
                nameTv.setText(entity.SSID);
                // INVISIBLE rather than GONE keeps the status view's space, so the row's layout is
                // the same whether or not the network is connected.
                helper.itemView.findViewById(R.id.statusTv).setVisibility(entity.isConnected ? View.VISIBLE : View.INVISIBLE);
                break;

            case WifiMessageItem.NO_PERMISSION:
                // The error layout's root may itself be the TextView; otherwise the title is found
                // by id. Each message case repeats this lookup and writes its own fixed text.
                TextView titleTv = (TextView) (helper.itemView instanceof TextView ? helper.itemView : helper.itemView.findViewById(R.id.titleTv));
                titleTv.setText("\u6ca1\u6709\u6743\u9650");
                break;

            case WifiMessageItem.LOCATION_OFF:
                TextView titleTv2 = (TextView) (helper.itemView instanceof TextView ? helper.itemView : helper.itemView.findViewById(R.id.titleTv));
                titleTv2.setText("\u8bf7\u6253\u5f00\u5b9a\u4f4d");
                break;

            case WifiMessageItem.WIFI_OFF:
                TextView titleTv3 = (TextView) (helper.itemView instanceof TextView ? helper.itemView : helper.itemView.findViewById(R.id.titleTv));
                titleTv3.setText("\u8bf7\u6253\u5f00WiFi");
                break;

            case WifiMessageItem.NO_WIFI:
                TextView titleTv4 = (TextView) (helper.itemView instanceof TextView ? helper.itemView : helper.itemView.findViewById(R.id.titleTv));
                titleTv4.setText("\u6682\u65e0\u53ef\u7528WiFi");
                break;
        }
    }
}
