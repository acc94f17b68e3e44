/*
 * Plain data holder for one wallet token: id, name, code, description, logo and a numeric value.
 * Each has a getter and a setter and no checks.
 */
package org.valdara.ValdaraModel;

/**
 * A token held in the store wallet.
 */
public class DepositToken {

    private int id;
    private String name;
    private String code;
    private String desc;
    private String logo;
    /**
     * A double, so amounts are binary floating point; for example 0.1 + 0.2 gives
     * 0.30000000000000004, which matters if values are summed or compared exactly.
     */
    private double value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
