/*
 * Shows one fragment at a time for each position inside a container view, through the given
 * FragmentManager. instantiateItem tags fragments by container id and position and detaches any
 * other fragment in that container. It then reattaches the tagged fragment if the manager still
 * holds it, or adds one from getItem, and commits at once.
 */
package com.solrafen.norranex.presentation.util.extension

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class CustomFragmentAdapter(private val fm: FragmentManager) {

    private var currentPosition: Int? = null

    fun instantiateItem(container: ViewGroup, position: Int) {

        if (currentPosition != null && position == currentPosition) {
            return
        }

        // Both the tag and the add call depend on the container id, so a container without one
        // fails here before any transaction starts.
        val viewId = getContainerViewId(container)

        val ft = fm.beginTransaction()

        // With container id 42 and position 3 the tag is "norranex:tab:42:3".
        val fragmentName = makeFragmentName(viewId, position)
        val fragment = fm.findFragmentByTag(fragmentName)
        // Detaching keeps these fragments in the manager, so findFragmentByTag can return them
        // when their position is shown again.
        for (other in fm.fragments) {
            if (other.id == container.id && other != fragment && !other.isDetached) {
                ft.detach(other)
            }
        }
        if (fragment != null) {
            ft.attach(fragment)
        } else {
            // getItem is only called for a position whose tagged fragment the manager no longer
            // holds.
            val itemFragment = getItem(position)
            ft.add(container.id, itemFragment, fragmentName)
        }

        ft.commitNowAllowingStateLoss()
    }

    private fun getContainerViewId(container: ViewGroup): Int {

        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        } else {
            return container.id
        }

    }

    private fun makeFragmentName(viewId: Int, id: Int): String {
        return "norranex:tab:$viewId:$id"
    }

    abstract fun getItem(position: Int): Fragment

}
