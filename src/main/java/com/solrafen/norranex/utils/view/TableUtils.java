/*
 * Reruns value formulas for every row of a table input value: each row gets its own
 * ControlValueFormulasManager built from the table's column controls, and all rows share one
 * FormulasHandler using a FormulasCurrentThreadScheduler. Rows are processed in the order getRows
 * returns them.
 */
package com.solrafen.norranex.utils.view;

import com.solrafen.norranex.config.controls.AbstractTableInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STableInputValue;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.norranex.formulas.tasks.FormulasHandler;

import java.util.List;

public abstract class TableUtils {
	public static void fullRecalculateTableRows(STableInputValue value, AbstractTableInput table) {
		recalculateTableRows(value, table);
	}

	private static void recalculateTableRows(STableInputValue value, AbstractTableInput table) {
		List<Control> controls = table.getControls();
		FormulasHandler formulasHandler = new FormulasHandler(new FormulasCurrentThreadScheduler());
		for (SFormValue formRow : value.getRows()) {
			// The same controls list serves every row's manager; only the row value changes.
			ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(controls, formRow, formulasHandler);
			formulasManager.recalculateAll();
		}
	}


}
