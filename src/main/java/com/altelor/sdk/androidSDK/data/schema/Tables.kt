/*
 * Defines integer constants, with TRUE as 1 and FALSE as 0.
 */
package com.altelor.sdk.androidSDK.data.schema

object Tables {
    const val TRUE = 1
    const val FALSE = 0
}
