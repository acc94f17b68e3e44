/*
 * Holds one ratio value between two currency ids as a serializable bean. The setters store values
 * as given, so nothing checks that the ratio is positive or that the two ids differ.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class RatioItem implements Serializable {

    /**
     * Defaults to 0.0 when unset.
     */
    private double ratio;

    private int fromCurrencyId;
    private int distCurrencyId;

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getFromCurrencyId() {
        return fromCurrencyId;
    }

    public void setFromCurrencyId(int fromCurrencyId) {
        this.fromCurrencyId = fromCurrencyId;
    }

    public int getDistCurrencyId() {
        return distCurrencyId;
    }

    public void setDistCurrencyId(int distCurrencyId) {
        this.distCurrencyId = distCurrencyId;
    }
}
