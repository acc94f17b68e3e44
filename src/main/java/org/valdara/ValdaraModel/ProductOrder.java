/*
 * Holds one order's checkout data as a serializable bean: a product summary, the line items in
 * shoppingList, the buyer's delivery and identity details, a family of price amounts kept as
 * strings, and nested helper objects for tips, display prices and the two users. Every accessor
 * only stores or returns the field as given, so nothing here computes, parses, validates or
 * cross-checks values. Keeping totals, freight and the pay-price variants consistent is up to
 * whoever fills the object. The nested types are static, so each can be built and serialized
 * without an enclosing ProductOrder.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so all fields below travel with the serialized form, including the
 * personal delivery data and the nested objects. Each nested type is Serializable too, which keeps
 * the object graph serializable apart from whatever List implementation is put into shoppingList.
 */
public class ProductOrder implements Serializable {

    private String productLogo;
    private String productName;
    /**
     * Money values in this class are Strings, not numbers: no arithmetic or rounding happens here.
     * A caller that needs to add or compare them must parse them first and handle null or
     * non-numeric text itself.
     */
    private String totalPrice;
    /**
     * Unset int fields such as this one read as 0, which cannot be told apart from an explicit 0
     * set by a caller.
     */
    private int userLevel;
    /**
     * Stays null until setShoppingList is called. The getter hands back that same list, so adding
     * or removing items through it changes this order directly.
     */
    private List<ShoppingData> shoppingList;
    /**
     * Sub-objects like this one are null until set, so readers must null-check before calling
     * their getters.
     */
    private PlusTip plusTip;
    private WpTip wpTip;
    private ProductPriceSystem productPriceSystem;
    private ParticipateUser participateUser;
    /**
     * Typed as PtLaunchUser while participateUser is ParticipateUser. The two classes have
     * identical fields but are unrelated types, so an instance of one cannot be stored in the
     * other's field.
     */
    private PtLaunchUser launchUser;
    /**
     * Identity number, mobile, name and addresses are plain fields with no masking, so they appear
     * in any serialized copy of the order.
     */
    private String identityNumber;
    /**
     * deliveryId and deliveryFlag are independent ints; setting one never changes the other.
     */
    private int deliveryId;
    private int customsClearance;
    private String mobile;
    private String userName;
    private String areaAddress;
    private String detailAddress;
    private int deliveryFlag;
    /**
     * Both deduction fields are strings like the other amounts. This class does not check that a
     * deduction stays within maxDeduction.
     */
    private String allowDeduction;
    private String maxDeduction;
    private String freight;
    /**
     * The invoice-cost and pay-price fields store each combination (with or without invoice, with
     * or without deduction) as its own ready value. None is derived from another here, so changing
     * freight or productPrice does not update them.
     */
    private String invoiceCost;
    private String invoiceCostNoDeduct;
    private String payPriceNoInvoice;
    private String payPriceNoInvoiceNoDeduct;
    private String payPricePlusInvoice;
    private String payPricePlusInvoiceNoDeduct;
    /**
     * Separate from totalPrice and from each ShoppingData price; nothing here sums the line items
     * into it.
     */
    private String productPrice;
    /**
     * Kept and returned unchanged; this class neither produces nor checks it.
     */
    private String sign;

    public PlusTip getPlusTip() {
        return plusTip;
    }

    public void setPlusTip(PlusTip plusTip) {
        this.plusTip = plusTip;
    }

    public ProductPriceSystem getProductPriceSystem() {
        return productPriceSystem;
    }

    public void setProductPriceSystem(ProductPriceSystem productPriceSystem) {
        this.productPriceSystem = productPriceSystem;
    }

    public WpTip getWpTip() {
        return wpTip;
    }

    public void setWpTip(WpTip wpTip) {
        this.wpTip = wpTip;
    }

    public ParticipateUser getParticipateUser() {
        return participateUser;
    }

    public void setParticipateUser(ParticipateUser participateUser) {
        this.participateUser = participateUser;
    }

    public PtLaunchUser getLaunchUser() {
        return launchUser;
    }

    public void setLaunchUser(PtLaunchUser launchUser) {
        this.launchUser = launchUser;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public int getCustomsClearance() {
        return customsClearance;
    }

    public void setCustomsClearance(int customsClearance) {
        this.customsClearance = customsClearance;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public int getDeliveryFlag() {
        return deliveryFlag;
    }

    public void setDeliveryFlag(int deliveryFlag) {
        this.deliveryFlag = deliveryFlag;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAreaAddress() {
        return areaAddress;
    }

    public void setAreaAddress(String areaAddress) {
        this.areaAddress = areaAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getAllowDeduction() {
        return allowDeduction;
    }

    public void setAllowDeduction(String allowDeduction) {
        this.allowDeduction = allowDeduction;
    }

    /**
     * Its setter sits at the end of the outer accessors rather than beside it.
     */
    public String getMaxDeduction() {
        return maxDeduction;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public void setProductLogo(String productLogo) {
        this.productLogo = productLogo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Returns the stored reference itself, or null if it was never set.
     */
    public List<ShoppingData> getShoppingList() {
        return shoppingList;
    }

    /**
     * Stores the caller's list without copying, so later changes the caller makes to that list
     * show up in this order.
     */
    public void setShoppingList(List<ShoppingData> shoppingList) {
        this.shoppingList = shoppingList;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getInvoiceCost() {
        return invoiceCost;
    }

    public void setInvoiceCost(String invoiceCost) {
        this.invoiceCost = invoiceCost;
    }

    public String getInvoiceCostNoDeduct() {
        return invoiceCostNoDeduct;
    }

    public void setInvoiceCostNoDeduct(String invoiceCostNoDeduct) {
        this.invoiceCostNoDeduct = invoiceCostNoDeduct;
    }

    public String getPayPriceNoInvoice() {
        return payPriceNoInvoice;
    }

    public void setPayPriceNoInvoice(String payPriceNoInvoice) {
        this.payPriceNoInvoice = payPriceNoInvoice;
    }

    public String getPayPriceNoInvoiceNoDeduct() {
        return payPriceNoInvoiceNoDeduct;
    }

    public void setPayPriceNoInvoiceNoDeduct(String payPriceNoInvoiceNoDeduct) {
        this.payPriceNoInvoiceNoDeduct = payPriceNoInvoiceNoDeduct;
    }

    public String getPayPricePlusInvoice() {
        return payPricePlusInvoice;
    }

    public void setPayPricePlusInvoice(String payPricePlusInvoice) {
        this.payPricePlusInvoice = payPricePlusInvoice;
    }

    public String getPayPricePlusInvoiceNoDeduct() {
        return payPricePlusInvoiceNoDeduct;
    }

    public void setPayPricePlusInvoiceNoDeduct(String payPricePlusInvoiceNoDeduct) {
        this.payPricePlusInvoiceNoDeduct = payPricePlusInvoiceNoDeduct;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Pairs with getMaxDeduction. It stores the string as given, with no range check.
     */
    public void setMaxDeduction(String maxDeduction) {
        this.maxDeduction = maxDeduction;
    }

    /**
     * Static nested, so it can be created with new ProductOrder.PlusTip() and serialized on its
     * own.
     */
    public static class PlusTip implements Serializable {
        /**
         * Raw int with no named constants here; it is 0 when unset.
         */
        private int openPlusType;
        private String plusPrivilege; // plus特权条件
        private String extraDeduct; // 再加抵扣

        private String title; // 标题
        private String purchasePlusDeduct; // 使用plus抵扣金

        public String getExtraDeduct() {
            return extraDeduct;
        }

        public void setExtraDeduct(String extraDeduct) {
            this.extraDeduct = extraDeduct;
        }

        public String getPlusPrivilege() {
            return plusPrivilege;
        }

        public void setPlusPrivilege(String plusPrivilege) {
            this.plusPrivilege = plusPrivilege;
        }

        public int getOpenPlusType() {
            return openPlusType;
        }

        public String getPurchasePlusDeduct() {
            return purchasePlusDeduct;
        }

        public void setOpenPlusType(int openPlusType) {
            this.openPlusType = openPlusType;
        }

        public String getTitle() {
            return title;
        }

        public void setPurchasePlusDeduct(String purchasePlusDeduct) {
            this.purchasePlusDeduct = purchasePlusDeduct;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Holds two independent strings. The class does not convert between purchaseWpDeduct and
     * purchaseWpYuan; each is set on its own.
     */
    public static class WpTip implements Serializable{
        private String purchaseWpDeduct;// 使用wp抵扣金
        private String purchaseWpYuan;//wp折合金额

        public String getPurchaseWpDeduct() {
            return purchaseWpDeduct;
        }

        public void setPurchaseWpDeduct(String purchaseWpDeduct) {
            this.purchaseWpDeduct = purchaseWpDeduct;
        }

        public String getPurchaseWpYuan() {
            return purchaseWpYuan;
        }

        public void setPurchaseWpYuan(String purchaseWpYuan) {
            this.purchaseWpYuan = purchaseWpYuan;
        }
    }

    /**
     * Same three fields as PtLaunchUser but a separate type. ProductOrder keeps one of each, in
     * participateUser and launchUser.
     */
    public static class ParticipateUser implements Serializable {
        /**
         * The token is a plain string and is included in serialization like every other field.
         */
        private String userToken;
        private String headerPic;
        private String nickName;

        public String getHeaderPic() {
            return headerPic;
        }

        public void setHeaderPic(String headerPic) {
            this.headerPic = headerPic;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Mirrors ParticipateUser field for field. A change to one class is not reflected in the
     * other.
     */
    public static class PtLaunchUser implements Serializable{
        private String userToken;
        private String headerPic;
        private String nickName;

        public String getHeaderPic() {
            return headerPic;
        }

        public void setHeaderPic(String headerPic) {
            this.headerPic = headerPic;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Display strings kept apart from ProductOrder's amount fields. Nothing links them, so
     * updating ProductOrder.freight leaves freightShow unchanged, and the two can disagree unless
     * whoever fills the object sets both.
     */
    public static class ProductPriceSystem implements Serializable{
        private String allowDeductionShow;
        private String freightShow;
        /**
         * The numbered suffixes are just distinct slots; this class attaches no meaning or order
         * to them.
         */
        private String invoiceCost1Show;
        private String invoiceCost2Show;
        private String maxDeductionShow;
        /**
         * There are four pay-price slots here and four payPrice fields on ProductOrder, but this
         * code has no mapping between them.
         */
        private String payPrice1Show;
        private String payPrice2Show;
        private String payPrice3Show;
        private String payPrice4Show;
        private String plusCostShow;
        private String totalPriceShow;
        private String wpCostShow;

        public String getAllowDeductionShow() {
            return allowDeductionShow;
        }

        public void setAllowDeductionShow(String allowDeductionShow) {
            this.allowDeductionShow = allowDeductionShow;
        }

        public String getFreightShow() {
            return freightShow;
        }

        public void setFreightShow(String freightShow) {
            this.freightShow = freightShow;
        }

        public String getInvoiceCost1Show() {
            return invoiceCost1Show;
        }

        public void setInvoiceCost1Show(String invoiceCost1Show) {
            this.invoiceCost1Show = invoiceCost1Show;
        }

        public String getInvoiceCost2Show() {
            return invoiceCost2Show;
        }

        public void setInvoiceCost2Show(String invoiceCost2Show) {
            this.invoiceCost2Show = invoiceCost2Show;
        }

        public String getMaxDeductionShow() {
            return maxDeductionShow;
        }

        public void setMaxDeductionShow(String maxDeductionShow) {
            this.maxDeductionShow = maxDeductionShow;
        }

        public String getPayPrice1Show() {
            return payPrice1Show;
        }

        public void setPayPrice1Show(String payPrice1Show) {
            this.payPrice1Show = payPrice1Show;
        }

        public String getPayPrice2Show() {
            return payPrice2Show;
        }

        public void setPayPrice2Show(String payPrice2Show) {
            this.payPrice2Show = payPrice2Show;
        }

        public String getPayPrice3Show() {
            return payPrice3Show;
        }

        public void setPayPrice3Show(String payPrice3Show) {
            this.payPrice3Show = payPrice3Show;
        }

        public String getPayPrice4Show() {
            return payPrice4Show;
        }

        public void setPayPrice4Show(String payPrice4Show) {
            this.payPrice4Show = payPrice4Show;
        }

        public String getPlusCostShow() {
            return plusCostShow;
        }

        public void setPlusCostShow(String plusCostShow) {
            this.plusCostShow = plusCostShow;
        }

        public String getTotalPriceShow() {
            return totalPriceShow;
        }

        public void setTotalPriceShow(String totalPriceShow) {
            this.totalPriceShow = totalPriceShow;
        }

        public String getWpCostShow() {
            return wpCostShow;
        }

        public void setWpCostShow(String wpCostShow) {
            this.wpCostShow = wpCostShow;
        }
    }

    /**
     * One line item of the order. It is static nested, so lists of it can be built without an
     * enclosing ProductOrder.
     */
    public static class ShoppingData implements Serializable {
        private String productCode;
        private String productConfig;
        private String productColor;
        private String productName;
        private String productLogo;
        /**
         * Quantity as an int, 0 when unset. No line total is computed from it here.
         */
        private int productNumber;
        /**
         * Price is text while productNumber is an int, so a line total such as 2 × "19.90"
         * requires the caller to parse the price first.
         */
        private String price;
        private String productModel;

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getProductConfig() {
            return productConfig;
        }

        public void setProductConfig(String productConfig) {
            this.productConfig = productConfig;
        }

        public String getProductColor() {
            return productColor;
        }

        public void setProductColor(String productColor) {
            this.productColor = productColor;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductLogo() {
            return productLogo;
        }

        public void setProductLogo(String productLogo) {
            this.productLogo = productLogo;
        }

        public int getProductNumber() {
            return productNumber;
        }

        public void setProductNumber(int productNumber) {
            this.productNumber = productNumber;
        }

        public String getProductModel() {
            return productModel;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
