// Stand-in for the cretin auto-update library: callback of the update check.
package com.cretin.www.cretinautoupdatelibrary.a;

public interface a_2 {
    /** Called when the user refuses a forced update (the app is expected to close). */
    void a();
}
