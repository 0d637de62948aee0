package common.app.core.model.reward;

/** A claimed reward: code claims the doubled reward; countdown is the next wait of a timed reward. */
public class RewardResult {
    public boolean result;
    public int coin;
    public int multiple;
    public String code;
    public long countdown;
}
