package com.solrafen.norranex.network.responses;

/**
 * For commands whose answer carries nothing the app reads: any JSON object is accepted.
 */
public class EmptyResponse {
}
