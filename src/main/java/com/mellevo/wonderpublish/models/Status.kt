/*
 * Three states a request result can report: succeeded, failed, or still loading.
 */
package com.mellevo.wonderpublish.models

enum class Status {
    SUCCESSFUL, ERROR, LOADING
}
