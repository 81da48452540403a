/*
 * Implements CrashReportDataMaker with an empty constructor and an empty make method.
 */
package com.solrafen.norranex.application;

public final class NorranexFormsCrashReportDataMaker implements CrashReportDataMaker {

    public NorranexFormsCrashReportDataMaker() {

    }

    @Override
    public void make() {
    }
}
