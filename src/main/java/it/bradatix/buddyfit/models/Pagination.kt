package it.bradatix.buddyfit.models

/**
 * A locally held list together with its paging settings.
 */
class Pagination<T> {
    var list: MutableList<T>? = null
    var itemPerPage: Int = 0
    var pageNumber: Int = 0
    /**
     * True when the list is read from its newest entry backwards.
     */
    var inverse: Boolean = false
}
