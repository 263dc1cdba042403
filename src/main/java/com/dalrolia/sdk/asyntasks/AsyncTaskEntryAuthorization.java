package com.dalrolia.sdk.asyntasks;

/**
 * An AsyncTaskEntry that sends the GosuAds bearer token.
 */
public class AsyncTaskEntryAuthorization extends AsyncTaskEntry {

    public static String GosuAds_Token = "";

    public AsyncTaskEntryAuthorization(AsyncTaskEntryDelegate delegate) {
        super(delegate);
    }

    @Override
    String authorization() {
        return "Bearer " + GosuAds_Token;
    }
}
