package common.app.core.event;

/** Asks for the sign-in page. */
public class SignEvent {
}
