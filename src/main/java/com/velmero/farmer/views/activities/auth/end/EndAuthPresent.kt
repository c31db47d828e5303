/*
 * Runs the final authentication step: it loads category data for the view and submits the
 * collected identity, bank and shop details. Both requests run on the io scheduler, deliver on the
 * main scheduler, pass their responses to checkCode and report any error through showDefaultError.
 * Each subscription is registered with addDisposable. dealResult tells the two results apart by
 * response type.
 */
package com.velmero.farmer.views.activities.auth.end

import com.velmero.farmer.data.AppRepository
import com.velmero.farmer.data.model.BaseResponse
import com.velmero.farmer.data.model.ProductSubsidiaryResponse
import com.velmero.farmer.views.base.BasePresenter
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer

class EndAuthPresent(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<EndAuthContract.View>(repository, main, io), EndAuthContract.Present {

    override fun commitAuth() {
        val authInfo = view?.getAuthInfo()
        // Checks run in order and stop at the first failure, so only one error shows. A null
        // authInfo also stops at the shop-name message, because a null name counts as empty.
        when {
            authInfo?.shopName.isNullOrEmpty() -> view?.showError("请输入店铺名称")
            authInfo?.mainCategory.isNullOrEmpty() -> view?.showError("请选择主营类目")
            authInfo?.address.isNullOrEmpty() -> view?.showError("请选择门店地址")
            else -> {
                val maps = HashMap<String, String?>()
                maps["RealName"] = authInfo?.realName
                maps["IdCard"] = authInfo?.idCard
                maps["IDCardFront"] = authInfo?.idFrontKey
                maps["IDCardBack"] = authInfo?.idBackKey
                // A null licence leaves the key out of the map, while the identity fields above
                // are stored even when null.
                authInfo?.licence?.let { maps["Licence"] = it }
                // Bank details are only sent when a bank name was given
                authInfo?.bankName?.let {
                    maps["BankName"] = it
                    // Once a bank name is set, missing company, branch or account values are sent
                    // as empty strings.
                    maps["CompanyName"] = authInfo.companyName ?: ""
                    maps["BankBranch"] = authInfo.bankBranch ?: ""
                    maps["BankAccount"] = authInfo.bankAccount ?: ""
                }
                maps["ShopName"] = authInfo?.shopName ?: ""
                maps["MainCategory"] = authInfo?.mainCategory
                maps["Address"] = authInfo?.address
                // The area code and coordinates default to empty strings.
                maps["AreaCode"] = authInfo?.cityCode ?: ""
                maps["Longitude"] = authInfo?.longitude ?: ""
                maps["Latitude"] = authInfo?.latitude ?: ""
                view?.showLoading()
                val commitAuthDisposable = repository.commitAuthentication(view?.getToken(), maps).observeOn(mainScheduler)
                        .subscribeOn(ioScheduler)
                        .subscribe(Consumer { response: BaseResponse<Any> -> this.checkCode(response) }, Consumer { _: Throwable -> this.showDefaultError() })
                addDisposable(commitAuthDisposable)
            }
        }
    }

    override fun getDatas() {
        view?.showLoading()
        val getDatasDisposable = repository.getProductSubsidiary().observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe(Consumer { response: ProductSubsidiaryResponse -> this.checkCode(response) }, Consumer { _: Throwable -> this.showDefaultError() })
        addDisposable(getDatasDisposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        // Any other response type is taken as the commit result and reported as success.
        if (response is ProductSubsidiaryResponse) {
            view?.showDatas(response.data?.categorys)
        } else {
            view?.showSuccess()
        }
    }
}
