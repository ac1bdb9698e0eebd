// Stands in for Nokia In-App Payment's com.nokia.payment.NPayListener (only the members the game implements).
package com.nokia.payment;

public interface NPayListener {

    void purchaseCompleted(PurchaseData purchaseData);

    void productDataReceived(ProductData[] productData);
}
