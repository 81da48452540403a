/*
 * Lists one owner's auto-saved data for one form and lets the user pick, rename or delete entries.
 * onViewCreated reads the ids from the arguments, wires the paged adapter and a swipe menu, then
 * observes the view model's allData and submits each paged list to the adapter. Picking an entry
 * sets the activity's result and finishes it. Rename and delete first confirm in a dialog, then
 * run the view model's update or remove on an IO thread, with each subscription held in
 * compositeDisposable.
 */
package com.solrafen.norranex.presentation.autosaveformdata

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData
import com.solrafen.norranex.presentation.util.Utils
import com.solrafen.norranex.presentation.util.extension.ItemOffsetDecoration
import com.solrafen.norranex.presentation.workplace.ViewModelUtil
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import pl.talberio.swipecontrollerdemo.SwipeItemTouchHelper
import pl.talberio.swipecontrollerdemo.SwipeMenuItem
import timber.log.Timber

class AutoSaveFormDataFragment : Fragment() {
    /**
     * Built on first access with the current ownerId and formId, so that access has to come after
     * onViewCreated copies them from the arguments; here it first happens when allData is
     * observed. NONE skips the synchronization lock.
     */
    private val model: AutoSaveFormDataViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val appContext = requireContext().applicationContext
        val db = NorranexFormsDb.get(appContext)

        val factory = ViewModelUtil.createFor(AutoSaveFormDataViewModel(db, ownerId, formId))
        ViewModelProviders.of(this, factory)[AutoSaveFormDataViewModel::class.java]
    }

    private lateinit var autoSaveFormDataAdapter: AutoSaveFormDataAdapter

    /**
     * Holds the background rename and delete subscriptions; clearing it in onDestroy disposes them
     * so their callbacks do not run after the fragment is gone.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_autofill, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keys match those set in newInstance. A missing key gives -1, and null arguments
        // leave both fields at their default of -1.
        arguments?.let {
            formId = it.getLong("key_form_id", -1L)
            ownerId = it.getLong("key_owner_id", -1L)
        }

        // Picking an item returns its id to the calling activity
        val listener = object : AutoSaveFormDataAdapter.AutoSaveFormDataListener {
            override fun onItemClick(data: AutoSaveFormData) {
                activity?.let {
                    val resultIntent = Intent()
                    // An entry without an id is returned as -1.
                    resultIntent.putExtra("key_result_data_id", data.id ?: -1L)
                    it.setResult(Activity.RESULT_OK, resultIntent)
                    it.finish()
                }
            }
        }

        autoSaveFormDataAdapter = AutoSaveFormDataAdapter(layoutInflater, listener, Utils.DIFF_CALLBACK_AUTO_SAVE_FORM_DATA)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.autofill_recycler_view).apply {
            setHasFixedSize(true)
            clipToPadding = false
            layoutManager = LinearLayoutManager(context)

            val horizontalOffset = resources.getDimensionPixelSize(R.dimen.item_list_horizontal_offset)
            val verticalOffset = resources.getDimensionPixelSize(R.dimen.item_list_vertical_offset)

            addItemDecoration(ItemOffsetDecoration(horizontalOffset, verticalOffset))

            adapter = autoSaveFormDataAdapter
        }

        // 90dp is converted to whole pixels for the width of each swipe action; for example, at
        // density 3 this is 90 × 3 = 270px, and toInt drops any fraction.
        val swipeItemWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                90f,
                recyclerView.resources.displayMetrics
        ).toInt()
        // 16sp is converted to pixels and kept as a float; sp units also scale with the user's
        // font size setting.
        val fontSizeSp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                16f,
                recyclerView.resources.displayMetrics
        )

        // Swiping an item reveals rename and delete actions
        val swipeMenuCreator = SwipeMenuCreator { swipeMenu, pos ->
            swipeMenu.itemWidth = swipeItemWidth

            // The entry is looked up once, when the menu for this position is built. Both actions
            // act on that captured object rather than on the position passed to onClick, and if it
            // was still a placeholder both actions do nothing.
            val data = autoSaveFormDataAdapter.getData(pos)

            swipeMenu.addSwipeMenuItem(SwipeMenuItem("Rename",
                fontSizeSp,
                0,
                Color.parseColor("#717960"),
                object : SwipeMenuItem.SwipeMenuItemClickListener {
                    override fun onClick(position: Int) {
                    if (data == null) return
                    openRenameDialog(data)
                }
            }))

            swipeMenu.addSwipeMenuItem(SwipeMenuItem("Delete",
                fontSizeSp,
                0,
                Color.parseColor("#fe0000"),
                object : SwipeMenuItem.SwipeMenuItemClickListener {
                    override fun onClick(position: Int) {
                    if (data == null) return
                    openRemoveDialog(data)
                }
            }))
        }

        SwipeItemTouchHelper(swipeMenuCreator).attachToRecyclerView(recyclerView)

        // Each new paged list from the view model replaces the adapter's list, which is diffed
        // with the callback. Observing with viewLifecycleOwner stops delivery once the view is
        // destroyed.
        with(model.allData) {
            observe(viewLifecycleOwner, {
                autoSaveFormDataAdapter.submitList(it)
            })
        }
    }

    /**
     * Removal runs on an IO thread. Success needs no UI step here, and errors are only logged.
     */
    private fun removeData(data: AutoSaveFormData) {
        compositeDisposable.add(
                Completable
                        .fromAction { model.remove(data) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ }, { Timber.e(it) }))
    }

    private fun rename(data: AutoSaveFormData, name: String) {
        // The name is set on the same object the adapter holds before the background write starts,
        // so model.update receives the new name.
        data.name = name

        compositeDisposable.add(Completable
                .fromAction { model.update(data) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { Timber.e(it) }))
    }

    /**
     * The title is the delete title followed by a space and the entry's name. Only OK removes the
     * entry, and without a context no dialog is shown.
     */
    fun openRemoveDialog(data: AutoSaveFormData) {
        context?.let {
            AlertDialog.Builder(it)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok) { _, _ -> removeData(data) }
                    .setTitle(resources.getString(R.string.title_delete_auto_save_form_data) + " " + data.name)
                    .setMessage(R.string.delete_auto_save_form_data_confirmation_message)
                    .create()
                    .show()
        }
    }

    fun openRenameDialog(data: AutoSaveFormData) {
        // The field is prefilled with the current name. The view is inflated without a parent
        // because setView attaches it to the dialog.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null)
        val editText = dialogView.findViewById<EditText>(R.id.rename_dialog_edit_text).apply {
            setText(data.name)
        }

        var dialog: AlertDialog? = null

        // Without a context the dialog is never built, so it stays null and the show call below
        // does nothing.
        context?.let {
            dialog = AlertDialog.Builder(it)
                    .setView(dialogView)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_ok) { dialogInterface, _ ->
                        val newName = (dialogInterface as AlertDialog).findViewById<EditText>(R.id.rename_dialog_edit_text)?.text.toString().trim()
                        rename(data, newName)
                    }
                    .setTitle(R.string.title_rename_auto_save_form_data)
                    .create()
        }

        // The OK button is only enabled while the name is not empty
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

            // The watcher is attached after setText, so the prefilled name fires no event; OK
            // starts enabled and is rechecked on every edit. isNotBlank also disables OK for text
            // of only spaces, which trimming would turn into an empty name.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = it.isNotBlank()
                }
            }

        })

        dialog?.show()
    }

    /**
     * These stay at -1 until onViewCreated copies the arguments; the lazy model reads them when it
     * is built.
     */
    private var ownerId: Long = -1L
    private var formId: Long = -1L

    companion object {
        /**
         * Stores the ids under the keys that onViewCreated reads back, and the host activity
         * creates the fragment through this.
         */
        fun newInstance(ownerId: Long, formId: Long): AutoSaveFormDataFragment {
            val args = Bundle()
            args.putLong("key_owner_id", ownerId)
            args.putLong("key_form_id", formId)
            return AutoSaveFormDataFragment().apply {
                arguments = args
            }
        }
    }
}
