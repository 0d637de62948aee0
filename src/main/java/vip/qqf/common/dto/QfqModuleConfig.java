package vip.qqf.common.dto;

/** A page module: its URL and the page config handed to it as JSON. */
public class QfqModuleConfig {
    public String url;
    public Object ext;

    public QfqModuleConfig(String url, Object ext) {
        this.url = url;
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public Object getExt() {
        return ext;
    }
}
