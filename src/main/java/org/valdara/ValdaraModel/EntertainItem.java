/*
 * Data holder for an entertainment brand: id, logo, brand name and a plusDeduction text.
 */
package org.valdara.ValdaraModel;

/**
 * A brand of the entertainment (video membership) products.
 */
public class EntertainItem {

    private int id;
    private String logo;
    private String brandName;
    /**
     * Only a getter exists, so code that builds this object by hand cannot set this field.
     */
    private String plusDeduction;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getPlusDeduction() {
        return plusDeduction;
    }
}
