/*
 * Data holder for one way of earning value: a reward name, description, icon and an int
 * rewardSingle. Each has a getter and a setter and no logic.
 */
package org.valdara.ValdaraModel;

/**
 * A way to raise one's value, with the reward it gives.
 */
public class PromoteItem {

    private String rewardName;
    private String rewardDesc;
    private String rewardIcon;
    /**
     * An int, so it cannot hold a fractional reward; for example 1.5 cannot be stored.
     */
    private int rewardSingle;

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getRewardDesc() {
        return rewardDesc;
    }

    public void setRewardDesc(String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    public void setRewardIcon(String rewardIcon) {
        this.rewardIcon = rewardIcon;
    }

    public int getRewardSingle() {
        return rewardSingle;
    }

    public void setRewardSingle(int rewardSingle) {
        this.rewardSingle = rewardSingle;
    }
}
