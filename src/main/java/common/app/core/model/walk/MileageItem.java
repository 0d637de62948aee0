package common.app.core.model.walk;

/** A mileage reward; status 0 not reached, 1 claimable, 2 claimed. */
public class MileageItem {
    public int mileage;
    public int coin;
    public int status;
}
