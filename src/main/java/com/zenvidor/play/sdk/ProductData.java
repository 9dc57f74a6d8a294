/*
 * Holds one product's id, display price, currency code and price in micros. FPsdk builds it from
 * ProductDetails or SkuDetails, and Gson writes it into the product list sent to Unity.
 */
package com.zenvidor.play.sdk;

class ProductData {
    /**
     * Gson writes these fields by name, so the field names are the JSON keys Unity reads, and
     * renaming one changes the message format.
     */
    String id;
    String price;
    String priceCurrencyCode;
    /**
     * Price in millionths of the currency unit; for example, 1.99 is stored as 1990000.
     */
    long priceAmountMicros;
    public ProductData(String id, String price,String priceCurrencyCode,long priceAmountMicros) {
        this.id = id;
        this.price = price;
        this.priceCurrencyCode=priceCurrencyCode;
        this.priceAmountMicros=priceAmountMicros;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "ProductData{" +
                "id='" + id + '\'' +
                ", price='" + price + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                '}';
    }
}
