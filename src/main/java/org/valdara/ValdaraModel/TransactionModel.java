/*
 * Carries one transaction row, together with token details and two spare data slots, and turns it
 * into an Android ContentValues map. Each public String constant is the key under which
 * toContentValues puts the matching field, so constants and fields pair one to one. The static
 * getters only hand back those same constants. Fields can be filled through setters in any order,
 * and toContentValues can be called at any time; each call builds a fresh map from the current
 * field values.
 */
package org.valdara.ValdaraModel;

import android.content.ContentValues;

public class TransactionModel {

    /**
     * These strings are the keys that toContentValues uses. Changing one changes the key in every
     * map produced, so any reader that looks values up by the old name would no longer find them.
     */
    public static final String TRANSACTION = "tx";
    public static final String TYPE = "type";
    public static final String BLOCK = "block";
    public static final String TIME = "time";
    /**
     * These keys carry a trailing underscore, so the map holds from_ and to_, not the field names
     * from and to.
     */
    public static final String FROM = "from_";
    public static final String TO = "to_";
    public static final String VALUE = "value";
    public static final String FEE = "fee";
    public static final String STATUS = "status";

    /**
     * Token description keys, written into the same map as the transaction keys, so one
     * ContentValues holds both groups.
     */
    public static final String SYMBOL="symbol";
    public static final String NAME = "name";
    public static final String DECIMAL="decimal";
    public static final String SUPPLY="supply";
    public static final String WEBSITE="website";
    public static final String PAPER="paper";
    public static final String PRICE = "price";
    public static final String ADDRESS ="address";
    /**
     * Keys for the two generic slots data1 and data2; in the map they are spelled with an
     * underscore, data_1 and data_2.
     */
    public static final String DATA1 = "data_1";
    public static final String DATA2 = "data_2";

    private String transaction;
    private String type;
    private String block;
    private String time;
    private String from;
    private String to;
    private String value;
    private String fee;
    /**
     * A primitive, so it defaults to 0 and is always written as a number, while every String field
     * left unset is put as null.
     */
    private int status;

    private String symbol;
    private String name;
    private String decimal;
    private String supply;
    private String price;
    private String paper;
    private String website;
    private String address;

    private String data1;
    private String data2;

    public String getTransaction() {
        return transaction;
    }

    public String getType() {
        return type;
    }

    public String getBlock() {
        return block;
    }

    public String getTime() {
        return time;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getValue() {
        return value;
    }

    public String getFee() {
        return fee;
    }

    public int getStatus() {
        return status;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getDecimal() {
        return decimal;
    }

    public String getSupply() {
        return supply;
    }

    public String getPrice() {
        return price;
    }

    public String getPaper() {
        return paper;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public void setSupply(String supply) {
        this.supply = supply;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    /**
     * Copies all nineteen fields under their constant keys into a new ContentValues. Since a
     * returned map holds the current values, later setter calls do not change maps already
     * returned. Unset String fields go in as null values rather than being skipped, and status
     * goes in as an Integer, for example 1 after setStatus(1).
     */
    public ContentValues toContentValues(){
        ContentValues contentValues= new ContentValues();
        contentValues.put(TRANSACTION,transaction);
        contentValues.put(TYPE, type);
        contentValues.put(BLOCK, block);
        contentValues.put(TIME, time);
        contentValues.put(FROM, from);
        contentValues.put(TO, to);
        contentValues.put(VALUE, value);
        contentValues.put(FEE, fee);
        // Autoboxed to Integer, so this entry reads back as a number, never as null.
        contentValues.put(STATUS, status);
        contentValues.put(SYMBOL,symbol);
        contentValues.put(NAME,name);
        contentValues.put(DECIMAL,decimal);
        contentValues.put(SUPPLY,supply);
        contentValues.put(WEBSITE,website);
        contentValues.put(PAPER,paper);
        contentValues.put(PRICE,price);
        contentValues.put(ADDRESS,address);
        contentValues.put(DATA1,data1);
        contentValues.put(DATA2,data2);
        return contentValues;
    }

    /**
     * The static getters below return the constants unchanged; they expose the keys through method
     * calls instead of field access and have no other effect.
     */
    public static String getTRANSACTION() {
        return TRANSACTION;
    }

    public static String getTYPE() {
        return TYPE;
    }

    public static String getBLOCK() {
        return BLOCK;
    }

    public static String getTIME() {
        return TIME;
    }

    public static String getFROM() {
        return FROM;
    }

    public static String getTO() {
        return TO;
    }

    public static String getVALUE() {
        return VALUE;
    }

    public static String getFEE() {
        return FEE;
    }

    public static String getSTATUS() {
        return STATUS;
    }

    public static String getSYMBOL() {
        return SYMBOL;
    }

    public static String getNAME() {
        return NAME;
    }

    public static String getDECIMAL() {
        return DECIMAL;
    }

    public static String getSUPPLY() {
        return SUPPLY;
    }

    public static String getWEBSITE() {
        return WEBSITE;
    }

    public static String getPAPER() {
        return PAPER;
    }

    public static String getPRICE() {
        return PRICE;
    }

    public static String getADDRESS() {
        return ADDRESS;
    }

    public static String getDATA1() {
        return DATA1;
    }

    public static String getDATA2() {
        return DATA2;
    }
}
