package com.solrafen.norranex.submit.actionResult;

/**
 * Result of a payment action. A payment is never retried.
 */
public class PaymentActionResult extends ActionResult {
}
