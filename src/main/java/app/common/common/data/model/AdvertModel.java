package app.common.common.data.model;

/** An advert picture and the web page it opens. */
public class AdvertModel {
    public String pic;
    public String url;
}
