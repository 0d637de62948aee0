/*
 * Plain settings holder; a null title or button text reads as a fixed default.
 */
package app.module.module.ad;

/** Stand-in for the ad SDK's coin/ad dialog parameters. */
public class AdDialogParams {
    private String adPosition;
    private int coin;
    private int multiple;
    private String title;
    private String buttonText;

    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public String getTitle() {
        return title == null ? "恭喜获得" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText == null ? "翻倍领取" : buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
