/*
 * Inflates the layout once in the constructor and keeps it as rootView. The getters look views up
 * in it on every call, and the constructor's click listeners route both buttons through close.
 */
package common.app.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import vip.qufenqian.healthstepbao.R;

/**
 * A dialog showing a layout. Its optional views titleTv, contentTv, confirmTv and cancelIv (the
 * close control) are looked up by id; confirm and cancel dismiss, then tell the callback.
 */
public class GuideDialog extends Dialog {

    public interface GuideDialogCallback {
        void onConfirm();

        void onCancel();
    }

    public GuideDialogCallback callback;
    public View rootView;

    public GuideDialog(Activity activity, int layoutRes, int themeRes) {
        super(activity, themeRes);
        // No parent is given, so the layout root's own layout parameters are not applied.
        rootView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        setContentView(rootView);
        // Layouts without a confirm or close view still work; that control simply gets no
        // listener.
        if (getConfirmView() != null) {
            getConfirmView().setOnClickListener(v -> close(true));
        }
        if (getCancelView() != null) {
            getCancelView().setOnClickListener(v -> close(false));
        }
    }

    private void close(boolean confirm) {
        // Dismisses before the callback, so the callback runs with the dialog already gone. With
        // no callback set, a click only dismisses.
        dismiss();
        if (callback == null) {
            return;
        }
        if (confirm) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    public void setCallback(GuideDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Layouts without titleTv ignore the title, and the Dialog's own window title is not set.
        TextView titleTv = rootView.findViewById(R.id.titleTv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public TextView getContentView() {
        return rootView.findViewById(R.id.contentTv);
    }

    public View getCancelView() {
        return rootView.findViewById(R.id.cancelIv);
    }

    public TextView getConfirmView() {
        return rootView.findViewById(R.id.confirmTv);
    }

    public void setConfirmText(String text) {
        // Needs a layout that has confirmTv, since the lookup result is used directly.
        getConfirmView().setText(text);
    }
}
