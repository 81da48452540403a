/*
 * Toggles whether a form's current data item is in favorites, depending on the button view's
 * state: POSITIVE adds and NEGATIVE removes. Adding resolves a default name by replacing item
 * tags, then device tags, then user tags. The user may edit that name in a dialog, then a value
 * map is built and added to the button's data source off the main thread. Results come back on the
 * main thread, where they switch off the loading indicator, show a toast and, in reference mode,
 * flip the button state. Removal works only in reference mode, and both flows register their
 * subscription with the button view.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.DetailViewType;
import com.solrafen.norranex.config.FavoritesMode;
import com.solrafen.norranex.config.controls.AddToFavoritesButton;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.formulas.tasks.FormulasHelper;
import com.solrafen.norranex.ui.view.SAddToFavoritesButtonView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.StatesSupporting;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.utils.FavoritesUtils;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SAddToFavoritesClick implements Executor {
    private Context context;
    /**
     * Cast to AddToFavoritesButton in both the add and remove paths, so it must be one.
     */
    private Control button;
    private SFormValue formValue;
    private SView parentView;
    private SAddToFavoritesButtonView currentView;

    public SAddToFavoritesClick(Context context, SAddToFavoritesButtonView currentView, SView parentView, Control button, SFormValue formValue) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
        this.parentView = parentView;
        this.currentView = currentView;
    }

    private void addToFavorites() {
        DatasourceItem item = formValue.getDatasourceItem();

        // Without a form item there is nothing to favorite; the click is ignored.
        if (item == null) return;
        AddToFavoritesButton control = (AddToFavoritesButton) button;
        String nameDefaultValue = FormulasHelper.replaceDataSourceItemTagsInString(control.getNameDefaultValue(), formValue.getDatasourceItem());
        nameDefaultValue = Utils.replaceDeviceTags(nameDefaultValue);
        String name = UserLoginInfoUtils.replaceUserTags(nameDefaultValue, GlobalApplication.getInstance().getUserInfo());

        // When entering a name is allowed, the resolved name only pre-fills the text box and
        // whatever the user confirms is used instead.
        if (control.isAllowEnterName()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle("Enter name");

            final EditText input = new EditText(context);
            alert.setView(input);
            input.setText(name);

            alert.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    // Only an empty string is rejected, so a name of spaces is still saved. An
                    // empty entry closes the dialog without adding anything.
                    if (StringUtils.isEmpty(value)) return;
                    addToFavorites(item, control, value);
                }
            });

            alert.setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            });

            alert.show();
        } else {
            addToFavorites(item, control, name);
        }
    }

    /**
     * The add runs on the io scheduler and its result arrives on the main thread. The subscription
     * is registered with the view so it is disposed along with it. The loading indicator switched
     * on here is switched off in ResultSubscriber.onNext or onError.
     */
    private void addToFavorites(DatasourceItem item, AddToFavoritesButton control, String name) {
        currentView.showLoadingIndicator(true);
        // The value map is built inside the emitter, so getValues also runs on the io scheduler.
        // The emitter skips emitting if the subscriber was already disposed. concatMap then
        // performs the add synchronously and turns it into a single Boolean.
        Flowable<Boolean> adding =
                Flowable.create(emitter -> {
                    Map values = getValues(item, control, name);
                    if (!emitter.isCancelled()) {
                        emitter.onNext(values);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .concatMap(values -> Flowable.just(DataSourceManager.getInstance().add(control.getDataSourceId(), (Map) values).isSuccess()));

        Disposable subscription = adding
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ResultSubscriber(this.currentView, FavoritesMode.REFERENCE.equals(control.getFavoritesMode()))
                );
        currentView.addSubscription(subscription);
    }

    /**
     * Builds the row for the favorites data source. Reference mode stores a pointer: the item's
     * primary key, an optional element id and a JSON object that maps favorites field ids to
     * parent field ids, so names rather than values. For example, a mapping from favorites field a
     * to parent field b stores {"a":"b"}. Copy mode instead writes the item's raw value of b into
     * field a, and skips mapping items with an empty parent field.
     */
    private Map getValues(DatasourceItem item, AddToFavoritesButton control, String name) {

        Map values = new HashMap();
        values.put("favoritesRowName", name);
        values.put("norranex_userid", String.valueOf(GlobalApplication.getInstance().getUserInfo().getID()));
        values.put("favoritesMode", control.getFavoritesMode().toString());
        values.put("parentDataSourceId", String.valueOf(item.getDataSourceId()));
        if (control.getFavoritesMode() == FavoritesMode.REFERENCE) {
            values.put("referencePrimaryKey", item.getPrimaryKey());
            // The element id comes from the form's parent control when the parent view is a
            // FormPresenterBase, otherwise from the parent view itself. A blank id is left out of
            // the map.
            if (control.getDetailViewType() == DetailViewType.PARENT) {
                String parentElementId = null;
                if (parentView instanceof FormPresenterBase) {
                    parentElementId = ((FormPresenterBase) parentView).getParentControlId();
                } else {
                    parentElementId = parentView.getControlId();
                }
                if (StringUtils.isNotBlank(parentElementId)) {
                    values.put("referenceElementId", parentElementId);
                }
            }
            JsonObject jsonObject = new JsonObject();
            for (AddToFavoritesButton.FavoritesMappingItem mappingItem : (List<AddToFavoritesButton.FavoritesMappingItem>) control.getFavoritesMapping()) {
                jsonObject.addProperty(mappingItem.favoritesFieldId, mappingItem.parentFieldId);
            }
            values.put("referenceMapping", jsonObject.toString());

        } else {
            for (AddToFavoritesButton.FavoritesMappingItem mappingItem : (List<AddToFavoritesButton.FavoritesMappingItem>) control.getFavoritesMapping()) {
                if (StringUtils.isEmpty(mappingItem.parentFieldId)) continue;
                // The raw value must be a String or null; a parent field missing from the raw
                // values stores null.
                values.put(mappingItem.favoritesFieldId, (String) item.getRawValues().get(mappingItem.parentFieldId));
            }
        }
        return values;
    }

    @Override
    public void execute() {
        // States other than POSITIVE and NEGATIVE do nothing.
        StatesSupporting.ButtonState state = currentView.getButtonState();
        switch (state) {
            case POSITIVE:
                addToFavorites();
                break;
            case NEGATIVE:
                removeFromFavorites();
                break;
        }
    }

    /**
     * Copy-mode favorites are never removed here; the method returns silently. Removal is matched
     * on the parent item, the current user id and the favorites data source. A false result leaves
     * the button unchanged, and the indicator is switched off on complete or on error.
     */
    private void removeFromFavorites() {
        DatasourceItem item = formValue.getDatasourceItem();

        if (item == null) return;
        AddToFavoritesButton control = (AddToFavoritesButton) button;

        if (control.getFavoritesMode() != FavoritesMode.REFERENCE) return;

        int userId = GlobalApplication.getInstance().getUserInfo().getID();
        currentView.showLoadingIndicator(true);
        Disposable subscription = (Disposable) FavoritesUtils.removeFromFavoritesByParent(item, userId, control.getDataSourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (isSuccess) {
                            currentView.setButtonState(StatesSupporting.ButtonState.POSITIVE);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        currentView.showLoadingIndicator(false);
                    }

                    @Override
                    public void onComplete() {
                        currentView.showLoadingIndicator(false);
                    }
                });
        currentView.addSubscription(subscription);
    }

    /**
     * Holds the view weakly, so a pending add does not keep a destroyed view alive; if the view is
     * gone, results are dropped.
     */
    private static class ResultSubscriber extends DisposableSubscriber<Boolean> {
        private final WeakReference<SAddToFavoritesButtonView> viewRef;
        private final boolean isReference;

        ResultSubscriber(SAddToFavoritesButtonView view, boolean isReference) {
            this.viewRef = new WeakReference<>(view);
            this.isReference = isReference;
        }


        @Override
        public void onNext(Boolean isSuccess) {
            SAddToFavoritesButtonView view = viewRef.get();
            if (null == view) return;

            view.showLoadingIndicator(false);
            // Only reference mode flips to NEGATIVE, since only reference favorites can be removed
            // again through removeFromFavorites.
            if (isSuccess) {
                Toast.makeText(view.getContext(), Utils.getLocalString("addToFavoritesSuccess", "Item was added on Favorites successfully"), Toast.LENGTH_LONG).show();
                if (isReference) {
                    view.setButtonState(StatesSupporting.ButtonState.NEGATIVE);
                }
            } else {
                Toast.makeText(view.getContext(), Utils.getLocalString("error", "Error"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(Throwable t) {
            // Logged before the view check, so errors are recorded even when the view has been
            // collected.
            Timber.e(t);
            SAddToFavoritesButtonView view = viewRef.get();
            if (null == view) return;

            view.showLoadingIndicator(false);
            Toast.makeText(view.getContext(), Utils.getLocalString("error", "Error"), Toast.LENGTH_LONG).show();
        }

        /**
         * Nothing to do here, because onNext already switched the indicator off for the single
         * emitted value.
         */
        @Override
        public void onComplete() {

        }
    }
}
