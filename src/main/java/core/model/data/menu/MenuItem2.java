/*
 * Public, mutable holder of a tile's title, key, int icon and url, all set once by the
 * constructor.
 */
package core.model.data.menu;

/** One tile of a tool grid. */
public class MenuItem2 {
    public String title;
    public String key;
    public int icon;
    public String url;

    public MenuItem2(String title, String key, int icon, String url) {
        this.title = title;
        this.key = key;
        this.icon = icon;
        this.url = url;
    }
}
