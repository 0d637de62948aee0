/*
 * The fragment owns one WebView for its view's lifetime: created in onCreateView, configured and
 * loaded in onViewCreated, and destroyed in onDestroyView. The WebView's pause and resume follow
 * both the lifecycle and show/hide transactions, so a page hidden behind another fragment is
 * paused just like a backgrounded one.
 */
package vip.qqf.component.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A web page: loads the "ext_webView_from_url" argument in its WebView. */
public class QfqCommonWebFragment extends Fragment {
    public WebView webView;
    /**
     * Set to true when any page finishes loading; nothing here sets it back to false.
     */
    public boolean pageReady;

    public static QfqCommonWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("ext_webView_from_url", url);
        QfqCommonWebFragment fragment = new QfqCommonWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupWebView();
        // setupWebView has to run first so that JavaScript, DOM storage and the client are in
        // place before the load starts.
        webView.loadUrl(requireArguments().getString("ext_webView_from_url"));
    }

    public WebView getWebView() {
        return webView;
    }

    public void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Called for each finished load, including later navigations, not only the first
                // URL.
                pageReady = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment was already paused through onHiddenChanged. Skipping it here keeps a
        // lifecycle resume from waking a hidden page.
        if (!isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden page is already paused, so only a visible one is paused here.
        if (!isHidden()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires on show and hide transactions, such as tab switches, which do not pass through
        // onResume or onPause.
        onVisibilityChanged(!hidden);
    }

    public void onVisibilityChanged(boolean visible) {
        // onHiddenChanged can fire after onDestroyView has cleared the field, so a null view is
        // ignored.
        if (webView == null) {
            return;
        }
        if (visible) {
            webView.onResume();
        } else {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // destroy frees the WebView's resources. Clearing the field makes later visibility calls
        // return early instead of touching a destroyed view.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
