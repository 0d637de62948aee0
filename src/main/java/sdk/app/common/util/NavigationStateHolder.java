package sdk.app.common.util;

/** Whether the app's own navigation shows: false only while the netflow web tab is visible. */
public class NavigationStateHolder {
    private static final NavigationStateHolder INSTANCE = new NavigationStateHolder();
    public boolean visible = true;

    public static NavigationStateHolder getInstance() {
        return INSTANCE;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
