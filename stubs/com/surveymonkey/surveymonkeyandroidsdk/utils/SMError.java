// Stand-in for the SurveyMonkey SDK's error, written from SurveyMonkey_SDK_Activity's use: a
// Serializable error the survey screen puts in its result, read back with getDescription().
package com.surveymonkey.surveymonkeyandroidsdk.utils;

import java.io.Serializable;

public class SMError implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String description;

    public SMError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
