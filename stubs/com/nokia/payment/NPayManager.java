// Stands in for Nokia In-App Payment's com.nokia.payment.NPayManager: billing is unavailable, so
// nothing is ever sold and the listener is never called. Only a test's own call of
// NPayListener.purchaseCompleted(new PurchaseData(...)) hands the game a purchase.
package com.nokia.payment;

import javax.microedition.midlet.MIDlet;

public class NPayManager {

    public NPayManager(MIDlet midlet) {
    }

    /** Kept nowhere: no purchase or product data ever comes back. */
    public void setNPayListener(NPayListener listener) {
    }

    public boolean isNPayAvailable() {
        return false;
    }

    public void launchNPaySetup() {
        System.out.println("NPay: in-app billing is unavailable on this device");
    }

    public void purchaseProduct(String productId) {
        System.out.println("NPay: in-app billing is unavailable, product " + productId + " not bought");
    }
}
