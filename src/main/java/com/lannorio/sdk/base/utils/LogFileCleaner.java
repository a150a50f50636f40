package com.lannorio.sdk.base.utils;

import java.io.File;

public class LogFileCleaner {
    public static final String LOG_FILE = "oasis_sdk.log";

    /**
     * Deletes the SDK's log file in the app's files directory, if there is one.
     */
    public static void deleteLogFile() {
        // Before SdkInitializer has a context, nothing is deleted.
        if (SdkInitializer.getContext() != null) {
            File file = new File(SdkInitializer.getContext().getFilesDir(), LOG_FILE);
            // A missing file is not an error, and a failed delete is only logged.
            if (file.exists() && !file.delete()) {
                CommonUtils.logWarn("LogFileCleaner", "could not delete " + file);
            }
        }
    }
}
