/*
 * Abstract purchase-state type that declares no fields or methods.
 */
package com.solrafen.norranex.config.iap;

public abstract class PurchasesInfo {

}
