/*
 * Response type with no fields, so Gson reads any JSON object into it.
 */
package com.solrafen.norranex.datalayer.remote.responses;

public final class CopyReportResponse {

}
