/*
 * Single-method check that decides whether the item at a position may be selected.
 */
package org.valdara.message.widget.flow;

public interface TagSelectFilter {

    boolean canSelect(int pos);
}
