/*
 * Serializable record for one application category, holding a numeric id, display name, key string
 * and icon address, with plain setters and getters and no checks. The id and the key are stored
 * independently, and nothing here ties one to the other.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class AppClassifyItem implements Serializable {

    private int id;
    private String classifyName;                        // 分类名称
    private String classifyKey;                         // 分类标识
    private String iconUrl;                             // 分类图标

    public void setId(int id) {
        this.id = id;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public void setClassifyKey(String classifyKey) {
        this.classifyKey = classifyKey;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public String getClassifyKey() {
        return classifyKey;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
