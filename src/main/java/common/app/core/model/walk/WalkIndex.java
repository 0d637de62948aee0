/*
 * Plain fields filled from the Walk/Index answer: today, the step and coin figures, three
 * timed-reward countdowns, the week sign-in block and the mileage rewards.
 */
package common.app.core.model.walk;

import java.util.List;

import common.app.core.model.sign.WeekSignIn;

/** The Walk/Index answer. Countdowns are seconds: 0 claimable, negative done for today. */
public class WalkIndex {
    public String today;
    public Walk walk;
    public TimeAward timeaward;
    public WeekSignIn weeksignin;
    public List<MileageItem> mileage;

    public static class Walk {
        public int count;
        public int changecoin;
    }

    public static class TimeAward {
        public long shiduantime1;
        public long shiduantime2;
        public long videotime;
    }
}
