package com.fenvirel.app.nmcam.sync;

public class SyncConstants {
    // Content provider authority
    public static final String AUTHORITY = "com.fenvirel.nmcam.sync.SyncProvider";
    // Account type
    public static final String ACCOUNT_TYPE = "com.fenvirel.app.nmcam";
    // Auth token type
    public static final String AUTHTOKEN_TYPE ="com.fenvirel.nmcam.tokentype";
}
