/*
 * Recalculates formulas for table rows against a fixed set of controls. The constructor merges the
 * buttons with all other controls, buttons first, and makes a handler that schedules on the
 * current thread. Each recalculate call builds a new ControlValueFormulasManager for one control
 * with parent recalculation turned off, and recalculateAll does this row by row in list order.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.norranex.formulas.tasks.FormulasHandler;

import java.util.ArrayList;
import java.util.List;

public class MultilineEntryFormulasManager {

    private final FormulasHandler formulasHandler;
    private final List controls;

    public MultilineEntryFormulasManager(List allControls, List buttons) {
        controls = new ArrayList<>(buttons);
        // allControls may be null or empty, but buttons must not be null because the copy
        // constructor reads it.
        if ((allControls != null) && (!allControls.isEmpty())) {
            controls.addAll(allControls);
        }
        formulasHandler = new FormulasHandler(new FormulasCurrentThreadScheduler());
    }

    public void recalculate(SFormValue control) {
        final ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(controls, control, formulasHandler);
        formulasManager.setNotRecalculateParent(true);
        formulasManager.recalculateAll();
    }

    public void recalculateAll(List tableRows) {
        for (Object row : tableRows) {
            recalculate(((STableInputValue.TableRow) row).getRow());
        }
    }
}
