/*
 * Turns navigation transitions into fragment changes inside the activity's single forms container.
 * dispatch sends Back and Forward transitions to helpers that pack the target screen id, the
 * navigation actions, the direction, the launch arguments and, when going back, the result and
 * saved state into one Bundle. performChange then gets a new fragment from the factory, sets that
 * Bundle as its arguments, and adds or replaces it under FORMS_FRAGMENT_TAG with an animation
 * chosen by direction. Before a forward step, the state of the current forms fragment is read and
 * stored on the outgoing stack item, so that a later Back can hand it to the restored screen.
 */
package com.solrafen.norranex.presentation.forms

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.norranex.forms.R
import com.solrafen.norranex.navigation.Direction
import com.solrafen.norranex.navigation.Dispatcher
import com.solrafen.norranex.navigation.NavigationAction
import com.solrafen.norranex.navigation.NavigationStackItem
import com.solrafen.norranex.navigation.transaction.Back
import com.solrafen.norranex.navigation.transaction.Forward
import com.solrafen.norranex.navigation.transaction.Transition
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.Executor

import java.io.Serializable
import java.lang.ref.WeakReference

import timber.log.Timber

/**
 * The factory is called once per transition, so every navigation step shows a new fragment
 * instance that is rebuilt only from its arguments Bundle.
 */
class NorranexFormsDispatcher(activity: AppCompatActivity, private val factory: () -> Fragment) : Dispatcher {

    companion object {
        /**
         * getState and performChange both look up the fragment by this tag, so at most one forms
         * fragment is tracked in the container at a time.
         */
        const val FORMS_FRAGMENT_TAG = "norranexFormsFragment"

        const val PRESENTER_JAVA_CLASS = "presenter_class"

        private val CONTAINER_ID = R.id.app_content
    }

    /**
     * The activity is held weakly so the dispatcher does not keep it alive; get() can return null
     * once it has been collected.
     */
    private val activityRef: WeakReference<AppCompatActivity> = WeakReference(activity)

    /**
     * Only Back and Forward transitions are handled; any other kind is logged and leaves the
     * screen unchanged.
     */
    override fun dispatch(transition: Transition) {
        if (transition is Back) {
            val from = transition.from
            val to = transition.to
            back(from, to, transition.resultExtras)
        } else if (transition is Forward) {
            val from = transition.from
            val to = transition.to
            forward(from, to)
        } else {
            Timber.e("Transition is wrong")
        }
    }

    private fun back(fromStackItem: NavigationStackItem, toStackItem: NavigationStackItem, resultExtras: Bundle?) {
        val direction = Direction.BACKWARD
        val controlId = toStackItem.screenId
        var state = toStackItem.screenState
        var launchExtras: Bundle? = toStackItem.launchExtras
        // An empty launch bundle becomes null, so createStartFragmentOptions leaves out the
        // "launch_arguments" key rather than storing an empty bundle.
        launchExtras = if (launchExtras != null && !launchExtras.isEmpty) toStackItem.launchExtras else null
        val bundle = createStartFragmentOptions(direction, controlId, fromStackItem.action, toStackItem.action, launchExtras)
        // A result is passed only when the closing screen was opened for a result and one was
        // supplied. The closing screen's own launch arguments are nested inside the caller's
        // resultExtras bundle, which changes that bundle, so the receiver can tell which request
        // the result answers.
        if (fromStackItem.isForResult && resultExtras != null) {
            val fromExtras = fromStackItem.launchExtras
            if (fromExtras != null && !fromExtras.isEmpty) {
                resultExtras.putBundle("returned_start_arguments", fromStackItem.launchExtras)
            }
            bundle.putBundle("result_arguments", resultExtras)
        }
        // This is the state that forward() stored on the stack item before leaving this screen.
        if (state != null) {
            bundle.putSerializable("mainSaveState", state)
        }

        // The receiving fragment reads this key to tell a back navigation from a forward one.
        bundle.putSerializable("transition_class_key", Back::class.java)
        performChange(direction, bundle)
    }

    private fun backTo(toStackItem: Executor?) {

    }

    private fun forward(fromStackItem: NavigationStackItem?, toStackItem: NavigationStackItem) {
        // The state has to be read here, while the current fragment is still shown, because
        // performChange replaces it. A null fromStackItem, as on the first screen, skips the
        // capture.
        fromStackItem?.setState(getState())

        val direction = Direction.FORWARD
        val controlId = toStackItem.screenId
        var launchExtras = toStackItem.launchExtras
        launchExtras = if (launchExtras != null && !launchExtras.isEmpty) toStackItem.launchExtras else null
        // A forward step records only the target action, so "action_from" is stored as null.
        val bundle = createStartFragmentOptions(direction, controlId, null, toStackItem.action, launchExtras)

        bundle.putSerializable("transition_class_key", Forward::class.java)

        performChange(direction, bundle)
    }

    /**
     * The key names here form the argument contract with the fragment the factory builds.
     */
    private fun createStartFragmentOptions(direction: Direction, controlId: String, actionFrom: NavigationAction?,
                                           actionTo: NavigationAction?, launchArguments: Bundle?): Bundle {
        val bundle = Bundle()
        bundle.putString("controlId", controlId)
        bundle.putSerializable("action_from", actionFrom)
        bundle.putSerializable("action_to", actionTo)
        bundle.putSerializable("navigationDirection", direction)
        if (launchArguments != null) {
            bundle.putBundle("launch_arguments", launchArguments)
        }
        return bundle
    }

    /**
     * Finds the fragment with the [FORMS_FRAGMENT_TAG] tag and returns its state if it is a [SavedFormStateListener].
     *
     * @return the fragment's state, or null if there is none
     */
    private fun getState(): Serializable? =
            activityRef.get()?.takeIf { !it.isFinishing }?.let {
                // Any failure while finding the fragment or reading its state is logged and
                // treated as having no state.
                try {
                    it.supportFragmentManager?.findFragmentByTag(FORMS_FRAGMENT_TAG)?.run {
                        (this as? SavedFormStateListener)?.state
                    }
                } catch (t: Exception) {
                    Timber.e(t)
                    null
                }
            }

    /**
     * Change a fragment here.
     *
     * @param direction move direction
     * @param args      arguments to be set to the fragment
     */
    private fun performChange(direction: Direction, args: Bundle?) {
        // The fragment is created and given its arguments before the activity check, so it is
        // simply discarded when the activity is gone or finishing.
        val fragment = factory()
        fragment.arguments = args
        val activity = activityRef.get()?.takeIf { !it.isFinishing } ?: return
        try {
            with(activity.supportFragmentManager) {
                val transaction = beginTransaction()

                // The forms fragment is added when absent and replaced otherwise, whatever the direction
                if (direction == Direction.BACKWARD) {
                    // Back uses the platform slide animations, entering from the left. Forward
                    // uses the module's own animators, entering from the right.
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                } else {
                    transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left)
                }
                if (findFragmentByTag(FORMS_FRAGMENT_TAG) == null) {
                    transaction.add(CONTAINER_ID, fragment, FORMS_FRAGMENT_TAG)
                } else {
                    transaction.replace(CONTAINER_ID, fragment, FORMS_FRAGMENT_TAG)
                }
                // commit() is asynchronous. When it is called after the activity has saved its
                // state, the fragment manager throws IllegalStateException, and the catch below
                // only logs it.
                transaction.commit()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
