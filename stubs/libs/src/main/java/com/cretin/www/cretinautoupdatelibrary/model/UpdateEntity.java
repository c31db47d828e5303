// Stand-in for the cretin auto-update library: what the update check reads from the app's update model.
package com.cretin.www.cretinautoupdatelibrary.model;

public interface UpdateEntity {
    int updateVersionCode();

    String updateVersionName();

    String updateContent();

    String updateApkUrl();

    boolean updateForced();
}
