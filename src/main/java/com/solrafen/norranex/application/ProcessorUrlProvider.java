package com.solrafen.norranex.application;

/**
 * The address of the request processor that almost every server call is posted to.
 */
public interface ProcessorUrlProvider {

    String getProcessorUrl();
}
