/*
 * Holds one token transfer record as mutable fields, each a string except the integer status, and
 * read and written only through plain accessors. Nothing is checked or converted when a value is
 * set, so callers get back exactly what was stored. Any field never set stays null, except status,
 * which stays 0.
 */
package org.valdara.ValdaraModel;

public class TokenTransaction {

    private String type;
    private String txHash;
    private String block;
    private String createTime;
    private String from;
    private String to;
    private String value;
    private String fee;
    /**
     * Integer status, so a record whose status was never set reads 0 rather than null, unlike
     * every other field here.
     */
    private int status;
    private String inout;
    private String contractAddress;

    public String getType() {
        return type;
    }

    public String getTxHash() {
        return txHash;
    }

    public String getBlock() {
        return block;
    }

    public String getCreateTime() {
        return createTime;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public void setInout(String inout) {
        this.inout = inout;
    }

    public String getInout() {
        return inout;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    /**
     * Builds a debug string from nine of the eleven fields. inout and contractAddress are left
     * out, so two records that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "TokenTransaction{" +
                "type='" + type + '\'' +
                ", txHash='" + txHash + '\'' +
                ", block='" + block + '\'' +
                ", createTime='" + createTime + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", value='" + value + '\'' +
                ", fee='" + fee + '\'' +
                ", status=" + status +
                '}';
    }
}
