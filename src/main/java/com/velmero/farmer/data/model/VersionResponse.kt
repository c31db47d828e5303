package com.velmero.farmer.data.model

/**
 * versionNo defaults to "0" when the answer omits it.
 */
class VersionResponse : BaseResponse<VersionResponse.Version>() {
    /** isForceUpdate is "1" for a forced update. */
    class Version(val versionNo: String = "0", val isForceUpdate: String? = null,
                  val versionTitle: String? = null, val versionContent: String? = null)
}
