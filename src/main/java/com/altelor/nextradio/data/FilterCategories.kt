/*
 * One expandable group in a filter list, whose children are its subcategories. It can count how
 * many children are selected and clear all selections.
 */
package com.altelor.nextradio.data

import com.bignerdranch.expandablerecyclerview.model.Parent

class FilterCategories(var name: String?, var subCategoriesList: List<FiltersSubCategories>?, var isShouldShowArrow: Boolean) : Parent<FiltersSubCategories> {

    /**
     * Counts the children whose isSelected is true and throws if subCategoriesList is null.
     */
    fun getSelectedItemsCount(): Int {
        var count = 0
        for (subCategories in subCategoriesList!!) {
            if (subCategories.isSelected) {
                count++
            }
        }
        return count
    }


    fun resetSelection() {
        for (i in subCategoriesList!!.indices) {
            subCategoriesList!![i].isSelected = false
        }
    }

    override fun getChildList(): List<FiltersSubCategories>? {
        return subCategoriesList
    }

    /**
     * Every group starts expanded.
     */
    override fun isInitiallyExpanded(): Boolean {
        return true
    }
}
