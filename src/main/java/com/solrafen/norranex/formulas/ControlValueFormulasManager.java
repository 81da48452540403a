package com.solrafen.norranex.formulas;

import com.solrafen.norranex.config.controls.CalculateButton;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataMapping;
import com.solrafen.norranex.config.controls.FileUploadInput;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.LocationInput;
import com.solrafen.norranex.config.controls.SelectButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.tasks.DefaultSessionExecutor;
import com.solrafen.norranex.formulas.tasks.FormulasHandler;
import com.solrafen.norranex.formulas.tasks.FormulasThreadPoolScheduler;
import com.solrafen.norranex.interfaces.HasDefaultValueByFormula;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Keeps the formulas of a set of controls up to date against one form value.
 *
 * Each formula of a control (its value, default value, data upload fields, enabling and viewing
 * formula) is a Calculation. A formula depends on the controls it names as &lt;Name&gt; or
 * &lt;Name.field&gt;; it is computed after the value and default value formulas of those
 * controls, level by level (see DefaultSessionExecutor). Results go to the listeners of a
 * ResultHandler once a session is complete.
 *
 * Calculated fields that are refreshed on demand only (by a select or calculate button, or on
 * submit) are "manual": they are left out when other values change.
 */
public class ControlValueFormulasManager {

    /**
     * Told about a formula that depends on itself through other formulas; such formulas are never
     * computed.
     */
    public interface CycleDetectionListener {
        void onCycleDetected(String formula, Control control);
    }

    /**
     * Told when a recalculation has delivered all its results.
     */
    public interface CompletionListener {
        void onComplete();
    }

    private final SFormValue formValue;
    private final FormulasHandler formulasHandler;
    private final List<Calculation> calculations;
    /** Per calculation (same index), the ids of the controls its formula uses. */
    private final List<Set<String>> dependencies;
    /** Control name to control id, as formulas name controls. */
    private final Map<String, String> controlNames;
    /** Ids of the calculated fields computed on demand only. */
    private final Set<String> manualControlIds;
    /** Indexes of the calculations on a dependency cycle. */
    private final Set<Integer> cyclic;
    private final boolean needLocationPermission;

    private final ResultHandler resultHandler = new ResultHandler();
    private boolean enabled = true;
    private boolean notRecalculateParent;
    private boolean stopped;
    private String key;

    public ControlValueFormulasManager(Collection controls, SFormValue formValue) {
        this(controls, formValue, null, new FormulasHandler(FormulasThreadPoolScheduler.getInstance()));
    }

    public ControlValueFormulasManager(Collection controls, SFormValue formValue, FormulasHandler formulasHandler) {
        this(controls, formValue, null, formulasHandler);
    }

    public ControlValueFormulasManager(Collection controls, SFormValue formValue, CycleDetectionListener cycleDetectionListener) {
        this(controls, formValue, cycleDetectionListener, new FormulasHandler(FormulasThreadPoolScheduler.getInstance()));
    }

    /**
     * A manager over the same controls and formulas as prototype, for another form value (e.g.
     * another row of a list).
     */
    public ControlValueFormulasManager(ControlValueFormulasManager prototype, SFormValue formValue) {
        this.formValue = formValue;
        this.formulasHandler = prototype.formulasHandler;
        this.calculations = prototype.calculations;
        this.dependencies = prototype.dependencies;
        this.controlNames = prototype.controlNames;
        this.manualControlIds = prototype.manualControlIds;
        this.cyclic = prototype.cyclic;
        this.needLocationPermission = prototype.needLocationPermission;
        this.notRecalculateParent = prototype.notRecalculateParent;
    }

    private ControlValueFormulasManager(Collection controls, SFormValue formValue,
            CycleDetectionListener cycleDetectionListener, FormulasHandler formulasHandler) {
        this.formValue = formValue;
        this.formulasHandler = formulasHandler;
        this.calculations = new ArrayList<>();
        this.dependencies = new ArrayList<>();
        this.controlNames = new HashMap<>();
        this.manualControlIds = new HashSet<>();

        for (Object o : controls) {
            Control control = (Control) o;
            if (StringUtils.isNotEmpty(control.getName())) {
                controlNames.put(control.getName(), control.getControlId());
            }
            collectManualControls(control);
        }
        for (Object o : controls) {
            collectCalculations((Control) o);
        }
        for (Calculation calculation : calculations) {
            dependencies.add(findUsedControls(calculation.getFormula().getFormula()));
        }
        this.cyclic = findCycles();
        if (!cyclic.isEmpty() && cycleDetectionListener != null) {
            Calculation first = calculations.get(cyclic.iterator().next());
            cycleDetectionListener.onCycleDetected(first.getFormula().getFormula(), first.getControl());
        }
        this.needLocationPermission = usesDeviceLocation(controls);
    }

    private void collectManualControls(Control control) {
        if (control instanceof CalculatedField && ((CalculatedField) control).isRecalculateOnSubmit()) {
            manualControlIds.add(control.getControlId());
        } else if (control instanceof SelectButton) {
            manualControlIds.addAll(((SelectButton) control).getSelectControls());
        } else if (control instanceof CalculateButton) {
            manualControlIds.addAll(((CalculateButton) control).getCalculatedFieldsId());
        }
    }

    private void collectCalculations(Control control) {
        if (control instanceof CalculatedField) {
            add(control, CalculationGoal.VALUE, formula(((CalculatedField) control).getFormula()), null);
        }
        if (control instanceof HasDefaultValueByFormula) {
            add(control, CalculationGoal.DEFAULT_VALUE,
                    formula(((HasDefaultValueByFormula) control).getDefaultValue()), null);
        }
        if (control instanceof FileUploadInput) {
            // The formula of a data upload field is its own text: results are told by that text.
            for (Object o : ((FileUploadInput) control).getFieldsMappings()) {
                add(control, CalculationGoal.ITEM_LIST_VALUE, formula(((DataMapping) o).getInputFieldId()), null);
            }
        }
        add(control, CalculationGoal.ENABLE, control.getEnablingFormula(), null);
        add(control, CalculationGoal.SHOW, control.getViewingFormula(), null);
    }

    private static Formula formula(String text) {
        if (text == null) {
            return null;
        }
        Formula formula = new Formula();
        formula.setFormula(text);
        return formula;
    }

    private void add(Control control, CalculationGoal goal, Formula formula, String childId) {
        if (formula != null && StringUtils.isNotBlank(formula.getFormula())) {
            calculations.add(new Calculation(control, goal, formula, childId));
        }
    }

    /**
     * The ids of the form's controls a formula names; names of other things (data source fields,
     * device and user tags, parent fields) are not controls here.
     */
    private Set<String> findUsedControls(String formula) {
        Set<String> ids = new HashSet<>();
        Matcher matcher = FormulasEngine.variablesPattern.matcher(formula);
        while (matcher.find()) {
            String name = matcher.group(1);
            int dot = name.indexOf('.');
            String id = controlNames.get(dot > -1 ? name.substring(0, dot) : name);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The calculations that cannot be ordered because they depend on themselves through the
     * values of other controls.
     */
    private Set<Integer> findCycles() {
        Set<Integer> all = new LinkedHashSet<>();
        for (int i = 0; i < calculations.size(); i++) {
            all.add(i);
        }
        Set<Integer> left = new LinkedHashSet<>(all);
        for (Set<Integer> level : levelsOf(all)) {
            left.removeAll(level);
        }
        return left;
    }

    /**
     * Orders the chosen calculations into levels: each calculation comes after the value and
     * default value calculations (among the chosen) of the controls it uses. Calculations on a
     * cycle get no level.
     */
    private List<Set<Integer>> levelsOf(Set<Integer> chosen) {
        List<Set<Integer>> levels = new ArrayList<>();
        Set<Integer> pending = new LinkedHashSet<>(chosen);
        while (!pending.isEmpty()) {
            // Controls whose value is still to be computed by a pending calculation.
            Set<String> unresolved = new HashSet<>();
            for (Integer i : pending) {
                if (calculations.get(i).changesValue()) {
                    unresolved.add(calculations.get(i).getControlId());
                }
            }
            Set<Integer> level = new LinkedHashSet<>();
            for (Integer i : pending) {
                // A value formula that uses its own control waits for itself: a cycle.
                if (Collections.disjoint(dependencies.get(i), unresolved)) {
                    level.add(i);
                }
            }
            if (level.isEmpty()) {
                break;
            }
            levels.add(level);
            pending.removeAll(level);
        }
        return levels;
    }

    private boolean usesDeviceLocation(Collection controls) {
        Set<String> used = new HashSet<>();
        for (Set<String> ids : dependencies) {
            used.addAll(ids);
        }
        for (Object o : controls) {
            if (o instanceof LocationInput && ((LocationInput) o).isDefaultValue()
                    && used.contains(((LocationInput) o).getControlId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isManual(Calculation calculation) {
        return calculation.getGoal() == CalculationGoal.VALUE && manualControlIds.contains(calculation.getControlId());
    }

    /**
     * Adds the calculations that use, directly or through other formulas, the controls whose value
     * a chosen calculation sets or that are named in changedIds. Manual calculations are not
     * added.
     */
    private void addDependents(Set<Integer> chosen, Collection changedIds) {
        Set<String> changed = new HashSet<>();
        for (Object id : changedIds) {
            changed.add((String) id);
        }
        for (Integer i : chosen) {
            if (calculations.get(i).changesValue()) {
                changed.add(calculations.get(i).getControlId());
            }
        }
        boolean added = true;
        while (added) {
            added = false;
            for (int i = 0; i < calculations.size(); i++) {
                Calculation calculation = calculations.get(i);
                if (chosen.contains(i) || cyclic.contains(i) || isManual(calculation)
                        || Collections.disjoint(dependencies.get(i), changed)) {
                    continue;
                }
                chosen.add(i);
                if (calculation.changesValue()) {
                    changed.add(calculation.getControlId());
                }
                added = true;
            }
        }
    }

    private void run(Set<Integer> chosen, final CompletionListener completionListener) {
        chosen.removeAll(cyclic);
        ResultsListener resultsListener = results -> {
            if (stopped) {
                return;
            }
            for (Object o : results) {
                CalculationResult result = (CalculationResult) o;
                resultHandler.notifyValueRecalculated(result.getCalculation(), result.getResult());
            }
            if (completionListener != null) {
                completionListener.onComplete();
            }
        };
        new DefaultSessionExecutor(formValue, resultsListener, levelsOf(chosen), calculations,
                notRecalculateParent, formulasHandler, controlNames, key).execute();
    }

    public void recalculateAll() {
        recalculateAll(false, false, null);
    }

    /**
     * Computes every formula.
     *
     * @param skipManual  leaves out the calculated fields that are computed on demand only
     * @param skipDefault leaves out the default value formulas (e.g. for loaded values)
     */
    public void recalculateAll(boolean skipManual, boolean skipDefault, CompletionListener completionListener) {
        Set<Integer> chosen = new LinkedHashSet<>();
        for (int i = 0; i < calculations.size(); i++) {
            Calculation calculation = calculations.get(i);
            if ((skipManual && isManual(calculation))
                    || (skipDefault && calculation.getGoal() == CalculationGoal.DEFAULT_VALUE)) {
                continue;
            }
            chosen.add(i);
        }
        run(chosen, completionListener);
    }

    /**
     * Computes the value formulas of the given calculated fields (also manual ones) and then the
     * formulas that use them.
     */
    public void recalculateCalcManual(Collection controlIds, CompletionListener completionListener) {
        Set<Integer> chosen = new LinkedHashSet<>();
        for (int i = 0; i < calculations.size(); i++) {
            Calculation calculation = calculations.get(i);
            if (calculation.getGoal() == CalculationGoal.VALUE && controlIds != null
                    && controlIds.contains(calculation.getControlId())) {
                chosen.add(i);
            }
        }
        addDependents(chosen, Collections.emptySet());
        run(chosen, completionListener);
    }

    /**
     * Computes the formulas that use the given controls, after their values changed. Does nothing
     * while the manager is disabled.
     */
    public void recalculateDependentCalc(Collection controlIds) {
        if (!enabled) {
            return;
        }
        Set<Integer> chosen = new LinkedHashSet<>();
        addDependents(chosen, controlIds);
        if (!chosen.isEmpty()) {
            run(chosen, null);
        }
    }

    public void recalculateDependentCalc(SValue value) {
        recalculateDependentCalc(Collections.singleton(value.getControlId()));
    }

    /**
     * Whether a formula uses a location input that takes the device location.
     */
    public boolean needLocationPermission() {
        return needLocationPermission;
    }

    /**
     * Stops delivering results and drops the calculations still queued.
     */
    public void stop() {
        stopped = true;
        formulasHandler.cancel();
    }

    /**
     * While disabled, changed values do not trigger recalculation (recalculateDependentCalc);
     * explicit recalculations still run.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * The key of the list item whose form value this is; server filtered controls load their data
     * for it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * With true, formulas do not read the parent form's fields ("parentfield.Name").
     */
    public void setNotRecalculateParent(boolean notRecalculateParent) {
        this.notRecalculateParent = notRecalculateParent;
    }

    public void setListeners(ResultHandler.OnValueRecalculatedListener valueListener,
            ResultHandler.OnDefaultValueRecalculatedListener defaultValueListener,
            ResultHandler.OnItemListValueRecalculatedListener itemListValueListener,
            ResultHandler.OnEnableRecalculatedListener enableListener,
            ResultHandler.OnShowRecalculatedListener showListener,
            ResultHandler.OnShowListRecalculatedListener showListListener) {
        resultHandler.setValueRecalculatedListener(valueListener);
        resultHandler.setDefaultValueRecalculatedListener(defaultValueListener);
        resultHandler.setItemListValueRecalculatedListener(itemListValueListener);
        resultHandler.setEnableRecalculatedListener(enableListener);
        resultHandler.setShowRecalculatedListener(showListener);
        resultHandler.setShowListRecalculatedListener(showListListener);
    }

    public void setValueRecalculatedListener(ResultHandler.OnValueRecalculatedListener listener) {
        resultHandler.setValueRecalculatedListener(listener);
    }

    public void setDefaultValueRecalculatedListener(ResultHandler.OnDefaultValueRecalculatedListener listener) {
        resultHandler.setDefaultValueRecalculatedListener(listener);
    }

    public void setItemListValueRecalculatedListener(ResultHandler.OnItemListValueRecalculatedListener listener) {
        resultHandler.setItemListValueRecalculatedListener(listener);
    }

    public void setEnableRecalculatedListener(ResultHandler.OnEnableRecalculatedListener listener) {
        resultHandler.setEnableRecalculatedListener(listener);
    }

    public void setShowRecalculatedListener(ResultHandler.OnShowRecalculatedListener listener) {
        resultHandler.setShowRecalculatedListener(listener);
    }
}
