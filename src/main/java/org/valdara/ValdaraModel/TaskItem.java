/*
 * Data holder for a deposits-page reward: task id, token name, token symbol and a double
 * allocation amount. It has no logic.
 */
package org.valdara.ValdaraModel;

/**
 * A reward ball of the deposits page: a task allocating an amount of a token.
 */
public class TaskItem {

    private int id;
    private String tokenName;
    private String tokenSymbol;
    /**
     * Double precision, so a summed or compared amount can show rounding, for example 0.1 + 0.2 =
     * 0.30000000000000004.
     */
    private double allocationAmount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getTokenSymbol() {
        return tokenSymbol;
    }

    public void setTokenSymbol(String tokenSymbol) {
        this.tokenSymbol = tokenSymbol;
    }

    public double getAllocationAmount() {
        return allocationAmount;
    }

    public void setAllocationAmount(double allocationAmount) {
        this.allocationAmount = allocationAmount;
    }
}
