/*
 * Names the bottom tab to switch to when posted on EventBus.
 */
package common.app.core.event;

import vip.qufenqian.crayfish.constant.BottomTabEnum;

public class TabJumpEvent {
    public final BottomTabEnum tab;

    public TabJumpEvent(BottomTabEnum tab) {
        this.tab = tab;
    }
}
