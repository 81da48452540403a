/*
 * Runs a session of calculations level by level. Each level is a set of indices into vertexes, and
 * all tasks of one level are started together. The next level starts only after every task of the
 * current level has reported through onFinished. Results from all levels accumulate in one list,
 * which goes to the ResultsListener once the levels run out. Each executor gets a random session
 * id, which it stamps on every task it creates.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;
import com.solrafen.norranex.formulas.CalculationGoal;
import com.solrafen.norranex.formulas.CalculationResult;
import com.solrafen.norranex.formulas.ResultsListener;
import com.solrafen.norranex.formulas.SessionExecutor;
import com.solrafen.norranex.interfaces.ServerFilteredControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// this class implements model of calculation when there are parallel calculation and they after the results are gathered
// and calculation goes to the next level of dependency
public class DefaultSessionExecutor implements SessionExecutor, CalculationFinishListener {
    private final SFormValue formValue;
    /**
     * Collects results from every level in finish order; it is not cleared between levels.
     */
    private List results = new ArrayList<>();
    private final ResultsListener listener;
    /**
     * Each element is a Set of Integer indices into vertexes, whose elements are Calculation
     * objects.
     */
    private final List levels;
    private final List vertexes;
    private final String sessionId;
    private final boolean notRecalculateParent;
    /**
     * Counts results received for the current level; it is reset to 0 when the level completes.
     */
    private int currentLevelSize = 0;
    private int currentLevel = 0;
    private final FormulasHandler formulasHandler;
    private final Map controlNames;
    private final String key;

    public DefaultSessionExecutor(SFormValue formValue, ResultsListener listener, List levels, List vertexes, boolean notRecalculateParent, FormulasHandler formulasHandler, Map controlNames, String key) {
        this.formValue = formValue;
        this.listener = listener;
        this.levels = levels;
        this.vertexes = vertexes;
        this.notRecalculateParent = notRecalculateParent;
        this.formulasHandler = formulasHandler;
        this.controlNames = controlNames;
        this.key = key;
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * Builds the task type for the goal. Value goals use a server-filtered task for
     * ServerFilteredControl controls, except a multiple-choice list's default value, and a simple
     * task otherwise. Enable and show goals use a boolean task. The task gets the session id and
     * is handed to the formulas handler with the given listener.
     */
    private void calculate(Calculation calculation, CalculationFinishListener listener, String sessionId, Integer index) {
        BaseCalculationTask task = null;
        CalculationGoal goal = calculation.getGoal();
        switch (goal) {
            case DEFAULT_VALUE:
            case VALUE:
            case ITEM_LIST_VALUE:
                Control control = calculation.getControl();
                if (control instanceof ServerFilteredControl && !isMultipleChoiceDefaultValue(calculation)) {
                    task = new ServerFilteredControlCalculationTask(calculation, controlNames, formValue, notRecalculateParent, key, index);
                } else {
                    task = new SimpleCalculationTask(calculation, controlNames, formValue, notRecalculateParent, index);
                }
                break;
            case ENABLE:
            case SHOW:
            case SHOW_LIST:
                task = new BooleanCalculationTask(calculation, controlNames, formValue, notRecalculateParent, index);
                break;
        }
        task.setSessionId(sessionId);
        formulasHandler.execute(task, listener);
    }

    private boolean isMultipleChoiceDefaultValue(Calculation calculation) {
        return calculation.getControl() instanceof MultipleChoiceList && CalculationGoal.DEFAULT_VALUE.equals(calculation.getGoal());
    }

    @Override
    public void execute() {
        // With no levels, or after the last one, the gathered results are delivered. For example,
        // levels [{0,1},{2}] start vertices 0 and 1, then 2 after both finish, then deliver three
        // results once currentLevel reaches 2.
        if (levels.isEmpty() || currentLevel >= levels.size()) {
            listener.onResults(results);
            return;
        }
        Set<Integer> calculationsIds = (Set<Integer>) levels.get(currentLevel);
        for (Integer index : calculationsIds) {
            calculate((Calculation) vertexes.get(index), this, sessionId, index);
        }
    }

    @Override
    public void onFinished(Calculation calculation, SValue result, String sessionId, Integer index) {
        // Counts any finished result toward the current level, regardless of its session id or
        // index.
        currentLevelSize += 1;
        results.add(new CalculationResult(calculation, result));
        if (currentLevelSize >= ((Set) levels.get(currentLevel)).size()) {
            currentLevelSize = 0;
            currentLevel += 1;
            // Starting the next level from here lets the completion of each level drive the whole
            // session forward.
            execute();
        }
    }
}
