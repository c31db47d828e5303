// Stand-in for the cretin auto-update library: callback of the update check.
package com.cretin.www.cretinautoupdatelibrary.interfaces;

public interface ForceExitCallBack {
    /** The user refused a forced update. */
    void exit();
}
