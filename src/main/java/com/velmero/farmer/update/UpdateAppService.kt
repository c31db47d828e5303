/*
 * Decides from a server version record whether to prompt for an app update, and downloads files or
 * APKs through RxDownload, launching the package installer for APK types. checkUpdateStatus
 * compares the installed version code with the server's, reading the "last_version", "next_update"
 * and "need_update" preferences to choose between the update dialog and the listener's showNext.
 * The dialog's positive button calls download, which requests storage permission, shows a progress
 * dialog for the app's own APK, runs the transfer on the io scheduler and, on completion, installs
 * or shows a toast. The context must be an activity, because dialogs and the permission request
 * cast it to BaseActivity or AppCompatActivity.
 */
package com.velmero.farmer.update

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.CompoundButton
import android.widget.Toast
import com.velmero.farmer.extension.getVersionCode
import com.velmero.farmer.data.model.VersionResponse
import com.velmero.farmer.storage.AppManager
import com.velmero.farmer.storage.MyUtils
import com.velmero.farmer.storage.NetworkHelper
import com.velmero.farmer.utils.SPUtils as SharedPrefs
import com.velmero.farmer.views.base.BaseActivity
import com.velmero.farmer.views.widgets.CustomDialogFragment
import com.velmero.farmer.views.widgets.MessageDialog
import com.velmero.farmer.views.widgets.loading.LoadingDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadStatus

class UpdateAppService {

    private var mContext: Context? = null
    /**
     * Only read by showNext, which forwards to the listener when this equals
     * UPDATE_FLAG_FROM_MAIN. The URL constructor fixes it at 0.
     */
    private var from = 0
    private var mCheckVersionDisposable: Disposable? = null
    private var mDownloadDisposable: Disposable? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var mRxDownload: RxDownload? = null
    private var mListener: UpdateListener? = null
    /**
     * For DOWNLOAD_TYPE_SELF_APK this is replaced inside download with a URL built from
     * mVersionName. For other types its last path segment becomes the saved file name.
     */
    private var downloadUrl: String? = null
    /**
     * Stays null for download types other than the four handled in init.
     */
    private var defaultPath: String? = null
    private var downloadType: Int = 0
    private var saveName: String? = null
    /**
     * Set by showUpdateDialog. While empty, the APK is saved as "FlowerFarmer.apk".
     */
    private var mVersionName: String? = ""
    private val url = "http://203.0.113.60:8083/app/static/app/JRGC1.2.0.apk"
    var downloadDialog: CustomDialogFragment? = null


    private val isNetworkActive: Boolean
        get() = NetworkHelper.getNetworkType(mContext) != 0

    /**
     * Holds the server version code recorded by initCacheVersion or by the "稍后" button, or 0 when
     * nothing is stored.
     */
    private val latestVersionCode: Int
        get() = SharedPrefs.getIntValue("last_version") ?: 0

    interface UpdateListener {
        fun showNext()

        fun showDialog()
    }

    /**
     * Always the app's own APK with an empty URL, because the real URL is computed at download
     * time.
     */
    constructor(context: Context, from: Int) {
        init(context, from, "", DOWNLOAD_TYPE_SELF_APK)
    }

    constructor(context: Context, downloadUrl: String,downLoadType: Int) {
        init(context,0, downloadUrl, downLoadType)
    }


    /**
     * Chooses the save directory: Downloads for APKs and plain files, DCIM/Camera for images.
     */
    private fun init(context: Context, from: Int, downloadUrl: String, downLoadType: Int) {
        this.from = from
        this.mContext = context
        this.downloadUrl = downloadUrl
        this.downloadType = downLoadType
        if (downLoadType==DOWNLOAD_TYPE_SELF_APK||downLoadType==DOWNLOAD_TYPE__OTHER_APK|| downLoadType==DOWNLOAD_TYPE_FILE){
            val saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            defaultPath = saveDir.path //默认保存路径
        }else if (downLoadType==DOWNLOAD_TYPE_IMAGE){
            val saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            defaultPath = saveDir.path+"/Camera" //默认保存路径
        }
        mRxDownload = RxDownload.getInstance(context)
    }


    fun startDownload() {
        download(false)
    }

    private fun download(isForceUpdate: Boolean) {
        if (downloadType!= DOWNLOAD_TYPE_SELF_APK){
            val split = downloadUrl!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            saveName = split[split.size - 1]
        }else{
            downloadUrl = MyUtils.getDownloadApkUrl(mContext,mVersionName)
            saveName = if (TextUtils.isEmpty(mVersionName)) "FlowerFarmer.apk" else "FlowerFarmer_" + mVersionName + ".apk"
        }
        // The permission result comes first in the chain, so the transfer only starts once
        // doOnNext passes. Throwing on denial ends the stream through onError, so the failure
        // toast appears together with the permission dialog.
        RxPermissions((mContext as BaseActivity<*, *>?)!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                //权限请求结果
                .doOnNext({
                    if (!it) {
                        showPermissionDialog(isForceUpdate)
                        throw RuntimeException("no permission")
                    }
                    if (downloadType== DOWNLOAD_TYPE_SELF_APK){
                        showDownloadDialog(isForceUpdate)
                    }
                })
                .observeOn(Schedulers.io())
                .compose<DownloadStatus>(mRxDownload!!.transform(downloadUrl!!,saveName!!,defaultPath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DownloadStatus> {
                    // Both APK types go to the installer. Files and images only get a "下载文件成功"
                    // toast.
                    override fun onComplete() {
                        if (downloadType==DOWNLOAD_TYPE_SELF_APK||downloadType == DOWNLOAD_TYPE__OTHER_APK){
                            installApk()
                        }else{
                            Toast.makeText(mContext, "下载文件成功", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        mDownloadDisposable = d
                    }

                    override fun onNext(value: DownloadStatus) {
                        if (downloadType== DOWNLOAD_TYPE_SELF_APK){
                            val total = value.totalSize
                            // Float division keeps fractions: 2500 of 10000 bytes gives 0.25 * 100
                            // = 25. Integer division would give 0.
                            val progress = (value.downloadSize.toFloat() / total * 100).toInt()
                            downloadDialog?.updateProgress(progress)
                        }

                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(mContext, "下载失败，请重新下载", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 稍后更新标识：再次检查更新时，
     * 如果本地记录的版本号与服务器返回的更新的版本号相同，则不再提示（未设置稍后标识且为WIFI时除外），进入下一页
     * 如果版本号不同，则再次提示
     */
    fun checkUpdateStatus(info: VersionResponse.Version, isShowLoadingDialog: Boolean) {
        //判断当前版本是否需要更新
        val needUpdateVersionCode = info.versionNo.toInt()
        // With no context the code is 0, so any positive server version counts as newer.
        @Suppress("RedundantNullableReturnType")
        val currentCode = mContext?.getVersionCode() ?: 0
        // Only the exact string "1" makes the update forced.
        val forceUpdate = info.isForceUpdate == "1"
        // Reflects the "忽略此版本" checkbox in the update dialog.
        val hasTag = SharedPrefs.getBoolean("next_update", false)!!

        if (currentCode < needUpdateVersionCode) { //不是最新版本，要升级

            //需要更新
            if (!forceUpdate) { //不是强制更新
                //判断服务器返回的更新的版本号和本地记录的需要更新的版本号是否一致
                if (latestVersionCode != needUpdateVersionCode) {
                    // A version not seen before resets the ignore flag and records the new code
                    // before prompting. Example: installed 5, server 7, stored 6 → stored becomes
                    // 7 and the dialog shows.
                    initCacheVersion(needUpdateVersionCode)
                    showUpdateDialog(false, info)
                } else {
                    // The same version was already recorded. If it was not ignored, prompt again
                    // only when the network type is 1; otherwise move on.
                    if (!hasTag) {
                        if (NetworkHelper.getNetworkType(mContext) == 1) {
                            showUpdateDialog(false, info)
                        } else {
                            mListener?.showNext()
                        }
                    } else {
                        mListener?.showNext()
                    }
                }
            } else {
                // A forced update skips all stored flags and always prompts.
                showUpdateDialog(forceUpdate, info)
            }
        } else {//是最新版本
            // Clears the pending-update flag. The "latest version" message only appears when the
            // caller asked for visible feedback.
            SharedPrefs.setValue("need_update", false)
            if (isShowLoadingDialog) {
                MessageDialog(mContext, "目前是最新版本").show()
            }
        }
    }

    /**
     * 初始化标识 最新版本号和是否需要更新标识
     * @param serverVersion 服务器返回的最新的版本号
     */
    private fun initCacheVersion(serverVersion: Int?) {
        SharedPrefs.setValue("next_update",false)//初始化稍后更新标识
        SharedPrefs.setValue("last_version", serverVersion ?: 0)//保存服务器最新版本号
        SharedPrefs.setValue("need_update", true)
    }

    private fun showNext() {
        // Callers from other origins get no continuation from this path.
        if (from== UPDATE_FLAG_FROM_MAIN && mListener != null){
            mListener?.showNext()
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Its button disposes the running
     * download, then exits the app for a forced update or continues otherwise.
     */
    private fun showDownloadDialog(updateForce:Boolean){
        val builder = CustomDialogFragment.Builder()
        builder.setTitle("正在下载中")
                .setShowProgress(true)
                .setPositiveButton("取消更新"){
                    mDownloadDisposable?.dispose()
                    if (updateForce){
                        mContext?.let { AppManager.AppExit(it) }
                    }else{
                        mListener?.showNext()
                    }
                }
        downloadDialog = builder.create()
        downloadDialog?.isCancelable = false
        // Kept in a field so onNext can push progress into this dialog.
        downloadDialog?.show((mContext as AppCompatActivity).supportFragmentManager,"download")
    }

    fun showLoadingDialog(){
        // One LoadingDialog is created lazily and reused.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(mContext)
        }
        mLoadingDialog!!.show()
    }

    fun dismissLoadingDialog(){
        mLoadingDialog?.dismiss()
    }

    fun showUpdateDialog(isForceUpdate: Boolean, info: VersionResponse.Version) {

        mListener?.showDialog()
        // Must be stored before download runs, because download builds the APK URL and file name
        // from it.
        mVersionName = info.versionNo
        val cancel = if (isForceUpdate) "取消" else "稍后"
        val builder = CustomDialogFragment.Builder()
        val title = info.versionTitle
        val content = info.versionContent

        // Example: a blank title with versionNo "12" gives "发现新版本 V12".
        val tvTitle = if (title.isNullOrBlank()) "发现新版本 V$mVersionName" else title

        builder.setTitle(tvTitle!!)
                .setMessage(content?:"")
                .setPositiveButton("立即"){
                    download(isForceUpdate)
                }
        // Only optional updates offer ignoring. The checkbox writes "next_update" as soon as it is
        // toggled.
        if (!isForceUpdate){
            builder.setCheckButton("忽略此版本" , CompoundButton.OnCheckedChangeListener { _, isChecked ->
                SharedPrefs.setValue("next_update", isChecked)
            })
        }
        builder.setNegativeButton(cancel){
                    if (isForceUpdate){
                        mContext?.let { AppManager.AppExit(it) }
                    }else{
                        // Recording the version here sends the next check into the same-version
                        // branch. That branch stays silent if ignored, and otherwise prompts only
                        // on network type 1.
                        SharedPrefs.setValue("last_version", info.versionNo.toInt())
                        SharedPrefs.setValue("need_update", true)
                        showNext()
                    }
                }
        val dialog = builder.create()
        // For a forced update the only ways out are downloading or exiting the app.
        if (isForceUpdate){
            dialog.isCancelable = false
        }
        dialog.show((mContext as AppCompatActivity).supportFragmentManager,"update")

    }

    private fun showPermissionDialog(isForceUpdate: Boolean){
        val builder = CustomDialogFragment.Builder()
        builder.setTitle("权限设置")
                .setMessage("下载更新APP，需要您去设置里面打开此应用存储权限")
                .setPositiveButton("确定"){
                    // A forced update cannot continue without storage permission, so confirming
                    // exits. Otherwise the dialog just closes.
                    if (isForceUpdate){
                        mContext?.let { AppManager.AppExit(it) }
                    }
                }
        val dialog = builder.create()
        if (isForceUpdate){
            dialog.isCancelable = false
        }
        dialog.show((mContext as AppCompatActivity).supportFragmentManager,"permission")
    }

    /**
     * 安装apk
     */
    private fun installApk() {
        val intent = Intent(Intent.ACTION_VIEW)
        if (downloadType== DOWNLOAD_TYPE_SELF_APK){
            // The new-task flag is added only for the app's own APK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //参数二: FileProvider 的 Authority
            val saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            // Rebuilt from Downloads plus saveName, which matches defaultPath for both APK types.
            val file = File(saveDir, saveName!!)
            val contentUri = FileProvider.getUriForFile(mContext, "com.velmero.farmer.fileprovider", file)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            // Before Android 7.0 the file location comes from RxDownload, taking the first entry.
            val file = mRxDownload!!.getRealFiles(saveName, defaultPath)[0]
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        mContext?.startActivity(intent)
    }


    fun setmListener(mListener: UpdateListener) {
        this.mListener = mListener
    }

    fun onDispose() {
        // Each subscription is disposed only if it exists and is still active. Call this when the
        // host screen is torn down.
        if (mCheckVersionDisposable != null && !mCheckVersionDisposable!!.isDisposed) {
            mCheckVersionDisposable?.dispose()
        }
        if (mDownloadDisposable != null && !mDownloadDisposable!!.isDisposed) {
            mDownloadDisposable?.dispose()
        }

    }

    companion object {
        /**
         * Origin values for from. Only UPDATE_FLAG_FROM_MAIN changes behaviour, in showNext.
         */
        val UPDATE_FLAG_FROM_SPLASH = 0
        val UPDATE_FLAG_FROM_SETTING = 1
        val UPDATE_FLAG_FROM_STATUS = 2
        val UPDATE_FLAG_FROM_MAIN = 3
        /** The mode whose "稍后" goes on to the next screen. */
        fun defaultMode() = UPDATE_FLAG_FROM_MAIN
        /**
         * Download types that decide the save directory in init and the completion action in
         * download.
         */
        val DOWNLOAD_TYPE_FILE = 100
        val DOWNLOAD_TYPE_IMAGE = 101
        val DOWNLOAD_TYPE_SELF_APK = 102
        val DOWNLOAD_TYPE__OTHER_APK = 103
        val UPDATE_FORCE_TYPE = "2"
        val UPDATE_NORMAL_TYPE = "1"

    }
}
