package com.wellaza.pinch.core.model

import com.wellaza.pinch.core.api2.ResultStatus

/**
 * What a request got back. The default instance stands for no response: FAIL with code 999.
 */
class NetworkResponse(
    var status: ResultStatus = ResultStatus.FAIL,
    var code: Int = 999,
    var message: String? = null,
    var body: String? = null
)
