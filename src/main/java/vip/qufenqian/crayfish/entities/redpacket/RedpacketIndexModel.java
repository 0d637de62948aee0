/*
 * Holds the red-packet tab's Index answer as public fields with no logic. The nested static
 * classes group related parts of it. Any part left unset keeps the Java default: null, false or 0.
 */
package vip.qufenqian.crayfish.entities.redpacket;

import java.util.ArrayList;

import app.common.common.data.model.AdvertModel;
import app.common.common.data.model.ClockinModel;
import app.common.common.data.model.FindRedpacketModel;
import common.app.core.model.sign.WeekSignIn;

/** The red-packet tab's "Index" answer. */
public class RedpacketIndexModel {
    public Shake shake;
    public User user;
    public Activity activity;
    public ArrayList<AdvertModel> adbanner;
    public ArrayList<AdvertModel> adfloat;
    public ArrayList<ClockinModel> clockin;
    public WeekSignIn weeksignin;

    public static class Shake {
        public long second;
    }

    public static class User {
        public boolean shipin;
        public boolean shiduan;
        public FindRedpacketModel findhongbao;
    }

    public static class Activity {
        public String t1;
        public String t2;
        public String t3;
    }
}
