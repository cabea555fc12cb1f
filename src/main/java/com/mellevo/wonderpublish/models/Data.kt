/*
 * Generic wrapper pairing a Status with optional result data or an error.
 */
package com.mellevo.wonderpublish.models

data class Data<RequestData>(
    var responseType: Status,
    var data: RequestData? = null,
    var error: Exception? = null
)
