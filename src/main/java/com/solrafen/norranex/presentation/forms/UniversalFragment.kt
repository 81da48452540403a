/*
 * Hosts a screen whose behaviour lives in a ScreenPresenter chosen at runtime. onCreate
 * instantiates the class named in the launch arguments, restores its state and hands it the submit
 * listener, and later lifecycle, menu and back-press callbacks are forwarded to it. Location
 * updates follow visibility: they are requested in onResume and dropped in onPause, apart from the
 * presenter.
 */
package com.solrafen.norranex.presentation.forms

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.leinardi.android.speeddial.SpeedDialView
import com.norranex.forms.R
import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.interfaces.HasSerializableState
import com.solrafen.norranex.presentation.recognition.SubmitListener
import com.solrafen.norranex.ui.activities.OnBackPressedListener

import java.io.Serializable

class UniversalFragment : Fragment(), OnBackPressedListener, CanBeExitApp, SavedFormStateListener, HasFormValue {

    private var screenPresenter: ScreenPresenter? = null
    private var listener: SubmitListener? = null
    /**
     * The cast has no safe call, so this works only when the presenter implements
     * HasSerializableState.
     */
    override fun getState(): Serializable? = (screenPresenter as HasSerializableState).state
    override var formValue: SFormValue?
        get() = (screenPresenter as? HasFormValue)?.formValue
        set(value) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host activity is not a SubmitListener; the presenter then receives a null
        // listener.
        listener = context as? SubmitListener
    }

    override fun onBackPressed(): Boolean {
        // With no presenter the back press counts as handled.
        return screenPresenter?.onBackPressed() ?: true
    }

    override fun exitApp(behaviour: AppExitBehaviour) {
        (screenPresenter as? CanBeExitApp)?.exitApp(behaviour)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Saved state sits directly in the arguments, while the presenter class sits in the nested
        // "launch_arguments" bundle.
        val state: Serializable? = arguments?.getSerializable("mainSaveState")
        val arg = requireArguments().getBundle("launch_arguments")

        val clazz = arg?.getSerializable("presenter_class")
        // The class needs a no-argument constructor; a missing "presenter_class" makes the cast
        // throw.
        screenPresenter =
            (clazz as Class<*>).getDeclaredConstructor().newInstance() as ScreenPresenter

        (screenPresenter as? HasSerializableState)?.loadState(state)
        (screenPresenter as? HasSubmitListener)?.submitListener = listener

        // State and listener are set first so the presenter's onCreate already sees them; it gets
        // the whole argument bundle.
        screenPresenter?.onCreate(arguments)
        screenPresenter?.setActivity(activity as Activity)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        screenPresenter?.onCreateOptionsMenu(menu, inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return screenPresenter?.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onDestroy() {
        screenPresenter?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        screenPresenter?.onDestroyView()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        screenPresenter?.onOptionsItemSelected(item)
        // Every item is reported as consumed, whether or not the presenter acted on it.
        return true
    }

    override fun onPause() {
        NorranexApplication.getInstance()?.locationStrategy?.unsubscribeToUpdates()
        super.onPause()
    }

    override fun onResume() {
        // Updates are requested before the presenter resumes.
        NorranexApplication.getInstance()?.locationStrategy?.subscribeToUpdates()
        screenPresenter?.onResume()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        screenPresenter?.onViewCreated(view, savedInstanceState, arguments)
        // Requires an AppCompatActivity host; a null title leaves the action bar unchanged.
        screenPresenter?.title?.let {
            (activity as AppCompatActivity).supportActionBar?.title = it
        }

        activity?.findViewById<SpeedDialView>(R.id.form_speed_dial_view)?.let {
            // The activity's shared speed dial is cleared and hidden before the presenter
            // configures it, so no earlier screen's items remain.
            it.clearActionItems()
            it.hide()
            screenPresenter?.setSpeedDialView(it)
        }
    }

    fun notifySubmitSuccessfullyFinished(formId: String) {

    }
}
