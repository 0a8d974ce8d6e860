package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the crash reporter's report type (its library can't be had here): a written report
 * file, its custom data, and its removal.
 */
public interface Report {

    /** The report's custom data. */
    Map<String, String> a();

    /** The report's identifier. */
    String b();

    /** The report file. */
    File c();

    /** All the report's files. */
    File[] d();

    /** The report file's name. */
    String e();

    Type getType();

    void remove();

    enum Type {
        JAVA
    }
}
