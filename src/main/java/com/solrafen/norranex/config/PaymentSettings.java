package com.solrafen.norranex.config;

/**
 * Has no members; only subclasses can be instantiated.
 */
public abstract class PaymentSettings {
}
