/*
 * Holds the URL, title, status-bar colour and a flag for a web page. It is Serializable so that
 * WebPageLauncher can put it whole into an Intent extra.
 */
package app.common.common.data.data;

import java.io.Serializable;

public class WebPageParams implements Serializable {
    private String url;
    private String title;
    private String statusBarColor;
    private boolean usedSelfActivity;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public boolean isUsedSelfActivity() {
        return usedSelfActivity;
    }

    /**
     * Takes no argument and only sets the flag to true; nothing in this class clears it again.
     */
    public void setUsedSelfActivity() {
        this.usedSelfActivity = true;
    }
}
