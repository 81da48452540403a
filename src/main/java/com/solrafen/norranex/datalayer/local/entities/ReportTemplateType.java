/*
 * Names two report template kinds, PDF and EXCEL, with no extra data.
 */
package com.solrafen.norranex.datalayer.local.entities;

public enum ReportTemplateType {
    PDF,
    EXCEL,
}
