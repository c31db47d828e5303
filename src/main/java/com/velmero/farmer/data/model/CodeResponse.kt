package com.velmero.farmer.data.model

/**
 * Answer to a sent SMS code; data is true when the phone belongs to no account yet.
 */
class CodeResponse : BaseResponse<Boolean>()
