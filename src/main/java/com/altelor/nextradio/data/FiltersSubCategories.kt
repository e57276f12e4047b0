/*
 * One filter option, with a selection flag that is set from the filter names stored in
 * StationManager.
 */
package com.altelor.nextradio.data

class FiltersSubCategories(var name: String?, var isMainCategory: Boolean) {
    var isSelected: Boolean = false

    /**
     * Selects this item when any entry of StationManager.filtersList matches its name, ignoring
     * case. It returns this, so calls can be chained.
     */
    fun createSubCategory(): FiltersSubCategories {
        val filtersStrings = StationManager.filtersList
        if (filtersStrings != null && filtersStrings.size > 0) {
            for (filterSelected in filtersStrings) {
                if (filterSelected.equals(this.name!!, ignoreCase = true)) {
                    this.isSelected = true
                    break
                }
            }
        }

        return this
    }
}
