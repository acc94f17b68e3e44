/*
 * Plain holder for a store category: an int id, a label and its AppItem list. The setter keeps the
 * list reference it is given, so later changes to that list show through getApps.
 */
package org.valdara.ValdaraModel;

import java.util.List;

/**
 * An app-store category with its apps.
 */
public class CategoryItem {

    private int id;
    private String label;
    private List<AppItem> apps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<AppItem> getApps() {
        return apps;
    }

    public void setApps(List<AppItem> apps) {
        this.apps = apps;
    }
}
