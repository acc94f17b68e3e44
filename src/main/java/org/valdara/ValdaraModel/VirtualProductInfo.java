/*
 * Plain product record exposed as public mutable fields, with no accessors.
 */
package org.valdara.ValdaraModel;

public class VirtualProductInfo {

    public int id;
    public double price;
    public double plusPrice;
    public double plusDeduction;
    public String productCode;
    public String title;

}
