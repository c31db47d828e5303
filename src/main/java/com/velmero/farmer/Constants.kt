/*
 * Collects the app's fixed values in one singleton: the server base address, request codes, keys
 * for passing data, server response codes, payment and category ids, strings prefixed "bucket-",
 * and user-facing error messages. Nested objects group related values, so callers write
 * Constants.ResponseCode.SUCCESS. Besides constants, it holds one method that builds a storage
 * path and three mutable flags that any caller can set and read. No call order is required,
 * because the object is initialized on first access.
 */
package com.velmero.farmer

import android.os.Environment

/**
 * A Kotlin object exists once per process, so its var fields act as process-wide state shared by
 * every caller.
 */
object Constants {

    /** 正式*/
    const val BASE_URL = "https://app.shop.example/v14/"

    const val PARCELABLE_EXTRA_KEY = "extra_key"
    /**
     * Matches the standard HTTP Authorization header name, so it can serve as the header key when
     * a token is attached.
     */
    const val AUTH_TOKEN = "Authorization"

    /** RSA公钥 */
    const val RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCjFxUl9tGsp2i2bVZUH+FVvrTm4WuaZA9ZPDSr10LLplaybJxfkB9vTtXYoBC4FaFU0KMfOQwBQWStiWNpfK9TUjarXKZxBhNecYimh1JLqJgyNLv9qI9v/GVCQaKLnY5TejfZyETEJ0XpoMetY6Oz1bOaGcMWyvNARu0mL8dJwIDAQAB"

    /**
     * Reads the external storage root on each call and appends a fixed subpath. With a root of
     * /storage/emulated/0, the result is /storage/emulated/0/flower/faceapp. It only builds the
     * string and does not create the directory.
     */
    fun getDirName(): String {
        val excPath = Environment.getExternalStorageDirectory()
        return excPath.absolutePath + "/flower/faceapp"
    }

    // 优惠劵requestcode
    const val REQUEST_COUPON_FLAG = 10001
    // 获取APPLocation的requestcode
    const val REQUEST_LOCATION_FLAG = 10002
    // 开启gps有的requestcode
    const val REQUEST_OPEN_GPS = 10003
    //支付密码的requestcode
    const val REQUEST_PAYPWD_FALG = 10004
    //支付的requestcode
    const val REQUEST_PAY_FLAGE = 10005
    //视频的requestcode
    const val REQUEST_VIDEO_FALG = 10006

    /**
     * These flags are plain vars with no synchronization. Each starts as false in a new process
     * and keeps the last assigned value until the process ends.
     */
    var count_need_refresh: Boolean = false
    var person_need_refresh: Boolean = false
    var mian_need_refresh: Boolean = false

    /**
     * These are parameter names, so the sender must use them exactly as spelled to match what the
     * receiving side expects.
     */
    object Params {
        const val KEYWORD = "keyword"
        const val GRANT_TYPE = "grant_type"
        const val PAGE = "page"
        const val PAGESIZE = "pagesize"
    }

    /**
     * The three load modes are the ints 0, 1 and 2, and each value is distinct.
     */
    object LoadType {
        const val LOAD_MORE_LOADING = 0
        const val NORMAL_LOADING = 1
        const val REFRESH_LOADING = 2
    }

    /**
     * Whoever stores a value and whoever reads it must use the same key. Latitude and Longitude
     * are capitalized unlike the other keys, so a lowercase lookup will not match them.
     */
    object DeliveryDataKey{
        const val ORDER_ID = "orderId"
        const val CITY_CODE = "city_code"
        const val NICK_NAME = "nickName"
        const val ICON_URL = "icon_url"
        const val CARD_NUM = "card_num"
        const val INFO = "info"
        const val MONEY = "money"
        const val ID = "id"
        const val FLOWER_TYPE = "flower_type"
        const val PATH = "path"
        const val Latitude = "Latitude"
        const val Longitude = "Longitude"
        const val IS_GOTO_MAIN = "is_goto_main"
        const val TYPE = "type"
    }

    /**
     * The codes are strings, so a server code must be compared as text: "2000" equals SUCCESS, but
     * the number 2000 does not.
     */
    object ResponseCode {
        const val SUCCESS = "2000"
        const val SERVICE_ERROR = "5000"
        const val TOKEN_INVAILD = "4014"
        const val PARAM_FAIL = "4011"
        const val PARAM_INVAILD = "4012"
        const val BALANCE_NOT_ENOUGH = "4001"
        const val NEED_PAY_BY_ONCE = "4007"
        const val DEPOSIT_FAIL = "4002"
        const val GET_TOKEN_FAIL = "4003"
        const val OTHER_LOGIN_NOT_BING = "4008"
        const val HAS_NOT_DEPOSIT_OR_AUTH = "4004"
        const val UNFIND_RESOURCES = "4015"
        const val MAKE_ORDER_FAIL = "4006"
        const val SCORE_NOT_ENOUGH = "4013"
        const val HAS_ORDER_NOT_PAY = "4005"
        const val PACKAGE_NOT_SUIT = "4009"
        const val PACKAGE_OVERDUE = "4010"
    }

    /**
     * The payment ids are the strings "1" to "3". CHANGE_PAY_TYPE is not numeric, so it cannot
     * equal any of them.
     */
    object PayType {
        const val ALI_PAY_TYPE = "1"
        const val WEIXIN_PAY_TYPE = "2"
        const val JD_PAY_TYPE = "3"
        const val CHANGE_PAY_TYPE = "change_pay"
    }

    object ClassifyType {
        const val HOT_SELL_TYPE = "hot_sell"
        const val PENZAI_TYPE = "pen_zai"
        const val DUO_ROU_TYPE = "duo_rou"
        const val CAO_HUA_TYPE = "cao_hua"
        const val FLOWER_GOODS_TYPE = "flower_goods_type"
        const val NEW_FLOWER_TYPE = "new_flower"
    }

    object QiNiuToken{
        const val QINIU_ID = "bucket-authentication"
        const val QINIU_HEADER = "bucket-avatar"
        const val QINIU_PRODUCT = "bucket-product"
        const val QINIU_YINGYE = "bucket-businesslicense"
    }

    object URL{
        const val USER_AGREEMENT_URL = "http://web.shop.example/plain/production"
    }

    /**
     * Tab ids 0 to 4 follow the order states noted beside them. ORDER_ALL is -1, outside that
     * range, so it never collides with a real state.
     */
    object OrderTab {
        const val ORDER_CANCEL = 0       //已取消
        const val ORDER_WAIT_PAY = 1  //待付款
        const val ORDER_WAIT_DELIVERY = 2 //待发货
        const val ORDER_WAIT_RECEIVE = 3  //待收货
        const val ORDER_FINISH = 4 //交易完成
        const val ORDER_ALL = -1  //全部
    }

    /**
     * Most entries are message texts shown as they are. PHONE_INVAILD and PHONE_NULL hold
     * identical text, so a user cannot tell which check failed.
     */
    object Err {

        const val RUQEST_FAIL: String = "当前网络不可用，请检查网络设置"

        const val SIGN_ISSUE_INVALIDE: String = "请输入签发机关"

        const val SIGN_DATE_OVERDUE: String = "身份证有效期已过期"

        const val SIGN_DATE_EMPTY: String = "请输入有效期"

        const val SIGN_DATE_INVALIDE: String = "身份证有效期格式不正确，请重新扫描背面信息"

        const val LOCAION_FAIL: String = "未获取到定位信息"

        const val ADDRESS_INVALIDE: String = "请输入正确的地址"

        const val QUERY_BANK_INFO_FAIL: String = "查询银行卡信息失败"

        const val REAL_NAME_INVALIDE: String = "请输入正确的姓名"

        const val NATION_INVALIDE: String = "请输入正确的民族"

        const val PHONE_INVAILD: String = "请输入正确的手机号"

        const val ID_CARD_EMPTY: String = "请输入正确的身份证号"

        const val LOGIN_FAIL: String = "登录失败"

        const val LOGIN_TOEKN_INVAILD: String = "token已失效，请重新登录"

        const val ID_CARD_INVALIDE: String = "身份证号输入有误，请重新输入"

        const val SEND_VERIFY_CODE_FAIL: String = "获取验证码失败"

        const val QUERY_THIRD_LOGIN_FAIL: String = "获取第三方登录信息失败"

        const val UPLOAD_HEAD_FAIL: String = "上传头像失败，请重新设置"

        const val FEEDBACK_NULL: String = "请填写意见反馈"

        /**
         * Unlike its neighbours, this entry holds a code string rather than a message.
         */
        const val BANK_TRANSCODE_ERR: String = "1001"

        const val BIRTHDAY_INVALIDE: String = "请输入正确的出生年月"

        const val BANK_CARD_INVALIDE: String = "请输入正确的卡号"

        const val PHONE_NULL: String = "请输入正确的手机号"

        const val SELECT_END_TIME_NULL: String = "请选择结束日期"

        const val SELECT_PAY_TYEP_NULL: String = "请先选择支付方式"

        const val TOP_UP_MONEY_NULL: String = "请输入金额"

        const val VERIFY_CODE_NULL: String = "请输入验证码"

        const val SELECT_START_TIME_NULL: String = "请选择开始日期"

        const val UPLOAD_HEAD_PATH_NULL: String = "上传七牛头像地址为空"
    }

    object CountDownType {
        const val LOGIN_TYPE="login_type"
        const val FIND_PWD_TYPE="find_pwd_type"
        const val CHECK_PHONE_TYPE="check_phone_type"
        const val BIDN_PHONE_TYPE="bind_phone_type"
    }

    /**
     * The status values are the ints 1 to 5, one per combination named by each constant.
     */
    object UserStatus{
        const val NOT_AUTH_AND_NOT_DEPOSIT = 1
        const val AUTH_BUT_NOT_DEPOSIT = 2
        const val AUTH_AND_DEPOSIT = 3
        const val NOT_AUTH_BUT_DEPOSIT_PERSON = 4
        const val NOT_AUTH_BUT_DEPOSIT_TEAM = 5
    }

    /**
     * These are consecutive ints from 0 to 12, so every scan kind has a unique value.
     */
    object ScanType{
        const val BROKEN_BATTERY_SCAN = 0
        const val CANCEL_RECOVERY_SCAN = 1
        const val CHARGE_BATTERY_SCAN = 2
        const val CHARGE_FULL_BATTERY_SCAN = 3
        const val CONFIRM_RECOVERY_SCAN = 4
        const val DEPOSIT_RECOVERY_SCAN = 5
        const val EXCHANGE_GIFT_SCAN = 6
        const val FIRST_CHECK_SCAN_GROUP = 7
        const val FIRST_CHECK_SCAN_USER = 8
        const val GROUP_BIND_SCAN_GROUP = 9
        const val GROUP_BIND_SCAN_USER = 10
        const val GROUP_UNBIND_SCAN = 11
        const val TUNING_IN_SCAN = 12
    }

    /**
     * The two names are distinct strings that share the flower_mall_ prefix.
     */
    const val cacheImage = "flower_mall_image"
    const val cacheCampareImage = "flower_mall_campareimage"
}
