/*
 * Another fieldless response type; Gson maps any JSON object onto it.
 */
package com.solrafen.norranex.datalayer.remote.responses;

public final class FormReportResponse{
}
