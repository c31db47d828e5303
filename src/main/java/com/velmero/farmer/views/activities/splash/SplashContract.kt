/*
 * Contract between the splash screen and its presenter: the presenter runs checkVersion, and the
 * view receives a version through showVersion.
 */
package com.velmero.farmer.views.activities.splash

import com.velmero.farmer.data.model.VersionResponse
import com.velmero.farmer.views.base.MvpPresenter
import com.velmero.farmer.views.base.MvpView

interface  SplashContract{
    interface View : MvpView {
         fun showVersion(versionModel: VersionResponse.Version)
    }

    interface  Present: MvpPresenter<View>{
         fun checkVersion()
    }
}
