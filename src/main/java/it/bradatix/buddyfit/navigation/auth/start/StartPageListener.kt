/*
 * Lets a pager page react to scrolling, given the pixels scrolled past its position.
 */
package it.bradatix.buddyfit.navigation.auth.start

interface StartPageListener {
    fun onScrollViewPager(positionOffsetPixels: Int)
}
