// Stands in for Nokia In-App Payment's com.nokia.payment.PurchaseData. The public constructor is for
// tests only: NPayManager never makes one.
package com.nokia.payment;

public class PurchaseData {

    private final int status;
    private final String productId;

    public PurchaseData(int status, String productId) {
        this.status = status;
        this.productId = productId;
    }

    public int getStatus() {
        return status;
    }

    public String getProductId() {
        return productId;
    }
}
