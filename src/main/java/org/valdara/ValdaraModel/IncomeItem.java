/*
 * Records one income or cost entry: scene key and description, a name, a code, a numeric amount
 * and a creation time string. The class only stores values through plain accessors and relies on
 * default Java serialization, with no validation of any field.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class IncomeItem implements Serializable {




    public String getSceneDesc() {
        return sceneDesc;
    }

    public void setSceneDesc(String sceneDesc) {
        this.sceneDesc = sceneDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String sceneDesc;
    private String name;

    public String getSceneKey() {
        return sceneKey;
    }

    public String getCode() {
        return code;
    }

    public double getCostNum() {
        return costNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    private String sceneKey;
    private String code;
    /**
     * Held as a double, so fractional amounts use binary floating point; adding entries can show
     * rounding, e.g. 0.1 plus 0.2 gives 0.30000000000000004.
     */
    private double costNum;
    private String createTime;

    public void setSceneKey(String sceneKey) {
        this.sceneKey = sceneKey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCostNum(double costNum) {
        this.costNum = costNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
