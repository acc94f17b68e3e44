/*
 * Holds three public string fields for an address, set and read directly.
 */
package org.valdara.ValdaraModel;

public class AddressEvent {

    public String provice;
    public String district;
    public String adcode;

}
