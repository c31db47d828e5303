// Stand-in for the cretin auto-update library: what the update check reads from the app's update model
// (the model class is filled by Gson from the update JSON).
package com.cretin.www.cretinautoupdatelibrary.model;

public interface UpdateEntity {
    /** Version code of the offered apk; offered when greater than the installed versionCode. */
    int updateVersionCode();

    String updateVersionName();

    /** Text shown in the update dialog. */
    String updateContent();

    /** Where the apk is downloaded from. */
    String updateApkUrl();

    /** A forced update: refusing it calls the check's callback. */
    boolean updateForced();
}
