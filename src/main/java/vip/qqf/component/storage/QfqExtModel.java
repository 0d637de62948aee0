package vip.qqf.component.storage;

/** The user's balance: coins and their cash value in yuan. */
public class QfqExtModel {
    public long coin;
    public String cash;

    public long getCoin() {
        return coin;
    }

    public String getCash() {
        return cash;
    }
}
