package common.app.core.event.sign;

/** Posted sticky when a sign-in reward waits, so the walk tab shows its tip. */
public class SignTipEvent {
}
