package com.velmero.farmer.data.model.event

import com.cretin.www.cretinautoupdatelibrary.model.UpdateEntity

/**
 * The update JSON, filled by Gson:
 * {"versionCode": 2, "versionName": "1.1", "content": "...", "downloadUrl": "http://.../app.apk", "forceUpdate": false}
 * An update is offered when versionCode is greater than the installed one.
 */
class UpdateModel : UpdateEntity {
    /**
     * Gson fills these by name, so they must match the JSON keys shown above. Missing keys leave
     * these defaults in place.
     */
    var versionCode: Int = 0
    var versionName: String? = null
    var content: String? = null
    var downloadUrl: String? = null
    var forceUpdate: Boolean = false

    override fun updateVersionCode(): Int = versionCode

    override fun updateVersionName(): String? = versionName

    override fun updateContent(): String? = content

    override fun updateApkUrl(): String? = downloadUrl

    override fun updateForced(): Boolean = forceUpdate
}
