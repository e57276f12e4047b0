/*
 * Matches the device against MODEL.ALCATEL_IDOL_5 by looking for "tcl 6060" in the lowercased
 * manufacturer-plus-model name.
 */
package com.altelor.utils.deviceinfo

import android.os.Build

object DeviceManager {

    fun isAlcatelIdol5Series(): Boolean{
        val name = getDeviceName().toLowerCase()
        return name.contains(MODEL.ALCATEL_IDOL_5)
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker. A model "TCL 6060X" stays as is, while maker "TCL" with
        // model "6060X" becomes "TCL 6060X".
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    private object MODEL{
        internal val ALCATEL_IDOL_5 = "tcl 6060"
    }



}
