// Stand-in for Huawei HMS IAP: a product as the store lists it.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private String productId;
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    private int priceType;
    public int getPriceType() { return priceType; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    private String price;
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    private long microsPrice;
    public long getMicrosPrice() { return microsPrice; }
    public void setMicrosPrice(long microsPrice) { this.microsPrice = microsPrice; }
    private String originalLocalPrice;
    public String getOriginalLocalPrice() { return originalLocalPrice; }
    public void setOriginalLocalPrice(String originalLocalPrice) { this.originalLocalPrice = originalLocalPrice; }
    private long originalMicroPrice;
    public long getOriginalMicroPrice() { return originalMicroPrice; }
    public void setOriginalMicroPrice(long originalMicroPrice) { this.originalMicroPrice = originalMicroPrice; }
    private String currency;
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    private String productName;
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    private String productDesc;
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    private String subPeriod;
    public String getSubPeriod() { return subPeriod; }
    public void setSubPeriod(String subPeriod) { this.subPeriod = subPeriod; }
    private String subSpecialPrice;
    public String getSubSpecialPrice() { return subSpecialPrice; }
    public void setSubSpecialPrice(String subSpecialPrice) { this.subSpecialPrice = subSpecialPrice; }
    private long subSpecialPriceMicros;
    public long getSubSpecialPriceMicros() { return subSpecialPriceMicros; }
    public void setSubSpecialPriceMicros(long subSpecialPriceMicros) { this.subSpecialPriceMicros = subSpecialPriceMicros; }
    private String subSpecialPeriod;
    public String getSubSpecialPeriod() { return subSpecialPeriod; }
    public void setSubSpecialPeriod(String subSpecialPeriod) { this.subSpecialPeriod = subSpecialPeriod; }
    private int subSpecialPeriodCycles;
    public int getSubSpecialPeriodCycles() { return subSpecialPeriodCycles; }
    public void setSubSpecialPeriodCycles(int subSpecialPeriodCycles) { this.subSpecialPeriodCycles = subSpecialPeriodCycles; }
    private String subFreeTrialPeriod;
    public String getSubFreeTrialPeriod() { return subFreeTrialPeriod; }
    public void setSubFreeTrialPeriod(String subFreeTrialPeriod) { this.subFreeTrialPeriod = subFreeTrialPeriod; }
    private String subGroupId;
    public String getSubGroupId() { return subGroupId; }
    public void setSubGroupId(String subGroupId) { this.subGroupId = subGroupId; }
    private String subGroupTitle;
    public String getSubGroupTitle() { return subGroupTitle; }
    public void setSubGroupTitle(String subGroupTitle) { this.subGroupTitle = subGroupTitle; }
    private int subProductLevel;
    public int getSubProductLevel() { return subProductLevel; }
    public void setSubProductLevel(int subProductLevel) { this.subProductLevel = subProductLevel; }
}
