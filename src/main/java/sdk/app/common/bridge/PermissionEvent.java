/*
 * Immutable EventBus message pairing one permission name with whether it was granted when checked.
 */
package sdk.app.common.bridge;

public class PermissionEvent {
    public final String permission;
    public final boolean granted;

    public PermissionEvent(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
