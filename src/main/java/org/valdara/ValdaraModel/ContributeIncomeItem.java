/*
 * Holds one contribution record: a scene key with its description, an integer value and a creation
 * time kept as an unparsed string. All four fields are private with plain accessors, and with no
 * custom serialization hooks, default Java serialization writes every field.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class ContributeIncomeItem implements Serializable {

    public String getSceneDesc() {
        return sceneDesc;
    }

    public void setSceneDesc(String sceneDesc) {
        this.sceneDesc = sceneDesc;
    }

    private String sceneDesc;
    private String sceneKey;
    private int value;
    private String createTime;

    public String getSceneKey() {
        return sceneKey;
    }

    public int getValue() {
        return value;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setSceneKey(String sceneKey) {
        this.sceneKey = sceneKey;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
