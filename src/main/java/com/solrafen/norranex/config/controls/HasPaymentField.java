package com.solrafen.norranex.config.controls;

/**
 * An input whose value fills a field of a payment ("_dontuse_" when none).
 */
public interface HasPaymentField {
    String getPaymentFieldType();
}
