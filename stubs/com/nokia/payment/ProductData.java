// Stands in for Nokia In-App Payment's com.nokia.payment.ProductData: the game only receives an array of
// them, which this stand-in never sends.
package com.nokia.payment;

public class ProductData {
}
