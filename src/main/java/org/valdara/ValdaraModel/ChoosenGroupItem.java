package org.valdara.ValdaraModel;

import java.util.List;

/**
 * A group of the mall's chosen section with its goods.
 */
public class ChoosenGroupItem {

    private List<AppItem> list;

    public List<AppItem> getList() {
        return list;
    }

    public void setList(List<AppItem> list) {
        this.list = list;
    }
}
