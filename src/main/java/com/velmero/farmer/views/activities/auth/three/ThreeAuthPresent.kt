/*
 * Validates the company and bank details entered on the third auth step, showing an error on the
 * view for the first missing field.
 */
package com.velmero.farmer.views.activities.auth.three

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class ThreeAuthPresent(repository: AppRepository,
                       main: Scheduler,
                       io: Scheduler
) : BasePresenter<ThreeAuthContract.View>(repository, main, io), ThreeAuthContract.Present {

    override fun checkInfo(): Boolean {


        // Fields are checked in the order company name, bank name, branch, account; a null view
        // makes every getter null, so the check fails here and no message is shown.
        if (view?.getCompanyName().isNullOrEmpty()){
             view?.showError("请输入公司名称")
            return false
        }

        if (view?.getBankName().isNullOrEmpty()){
            view?.showError("请输入开户行名称")
            return false
        }

        if (view?.getBankBranch().isNullOrEmpty()){
            view?.showError("请输入开户银行支行名称")
            return false
        }

        if (view?.getBankAccount().isNullOrEmpty()){
            view?.showError("请输入银行账户")
            return false
        }

        return true

    }

}
