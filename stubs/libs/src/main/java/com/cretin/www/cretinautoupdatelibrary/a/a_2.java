// Stand-in for the cretin auto-update library: callback of the update check.
package com.cretin.www.cretinautoupdatelibrary.a;

public interface a_2 {
    /** The user refused a forced update. */
    void a();
}
