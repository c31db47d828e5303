/*
 * Checks the pay-password form read from the view and sends it to the repository under the stored
 * user id. The checks stop at the first failure with a toast, so the request is sent only when
 * every check passes. The reply goes to the base class's checkCode, and dealResult turns it into
 * the view's success callback.
 */
package com.velmero.farmer.views.activities.person.wallet.password

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler

class PayPasswordPresenter(repository: AppRepository, main: Scheduler, io: Scheduler)
    : BasePresenter<PayPasswordContract.View>(repository, main, io), PayPasswordContract.Present {

    override fun doChangePwd() {
        val map = HashMap<String,String?>()
        val oldPwd = view?.getOldPwd()
        // The old password is checked only when the view reports an existing password.
        if(view?.hasSetPwd() == true){
            if(oldPwd.isNullOrEmpty()){
                view?.showToast("请输入旧密码")
                return
            }
            // Elvis binds tighter than <, so this reads (length ?: 0) < 6; for example "12345" has
            // length 5 and is rejected.
            if(oldPwd?.length?:0<6){
                view?.showToast("输入密码不能小于6位")
                return
            }
        }
        val newPwd = view?.getNewPwd()
        if(newPwd.isNullOrEmpty()){
            view?.showToast("请输入新密码")
            return
        }
        if(newPwd?.length?:0<6){
            view?.showToast("输入密码不能小于6位")
            return
        }
        val secondPwd = view?.getConfirmPwd()
        if(secondPwd.isNullOrEmpty()){
            view?.showToast("请再次输入新密码")
            return
        }
        // This is an exact string comparison; "123456" against "123457" shows the mismatch toast.
        if(newPwd != secondPwd){
            view?.showToast("两次密码输入不一致，请重新输入")
            return
        }
        // oldPwd is sent even in set mode, where it may be empty or null.
        map["OldPayPassword"] = oldPwd
        map["PayPassword"] = newPwd
        view?.showLoading()
        // The request runs on the io scheduler and its result is delivered on the main scheduler;
        // a failure shows the default error.
        addDisposable(repository.changePayPassword(SharedPrefs.getValue("user_id"), map)
                .observeOn(mainScheduler).subscribeOn(ioScheduler)
                .subscribe(
                        { res -> checkCode(res)},
                        { _ -> showDefaultError() }
                ))

    }

    override fun dealResult(response: BaseResponse<*>) {
        view?.changeSuccess()
    }
}
