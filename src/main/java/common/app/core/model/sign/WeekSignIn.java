package common.app.core.model.sign;

/** The week sign-in block of the index answers; the tabs only take it. */
public class WeekSignIn {
}
