package com.solrafen.norranex.application;

/**
 * Adds the loaded app's data to crash reports; AppLoader calls make() once the app is loaded.
 */
public interface CrashReportDataMaker {

    void make();
}
