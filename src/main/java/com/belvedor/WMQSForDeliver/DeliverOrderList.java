/*
 * Declares an empty class with no fields or methods.
 */
package com.belvedor.WMQSForDeliver;

public class DeliverOrderList {

}
