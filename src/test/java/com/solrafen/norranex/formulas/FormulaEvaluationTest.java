/*
 * Feeds formula strings straight to FormulasEngine.getExpressionResultString and compares the
 * returned text. The cases cover operator precedence, rounding and number formatting, text
 * joining, boolean logic and the evaluation of only the chosen branch. They also check the
 * exceptions thrown for division by zero and for input the parser rejects.
 */
package com.solrafen.norranex.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.antlr.v4.runtime.RecognitionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Formulas as the calculation tasks hand them to FormulasEngine: control values already
 * substituted, the whole formula wrapped by the expected type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormulaEvaluationTest {

    private static String eval(String formula) throws Exception {
        return FormulasEngine.getExpressionResultString(formula);
    }

    @Test
    public void numbersTextAndTruthFollowPrecedenceAndTheResultType() throws Exception {
        // 2 + 3 * 4 gives 14, not 20, so multiplication binds tighter than addition, and the
        // NUMBER wrapper turns the quoted "2" into a number.
        assertEquals("14", eval("IN_TEXT(NUMBER{\"2\"} + 3 * 4)"));
        assertEquals("0.25", eval("IN_TEXT((NUMBER{\"3\"} - 2) / 4)"));
        assertEquals("2.35", eval("IN_TEXT(ROUND(2.345, 2))"));
        // FLOOR(-1.5) is -2 and MOD(7, 3) is 1, so -2 + 1 - 1 gives -2; FLOOR rounds toward
        // negative infinity, not toward zero.
        assertEquals("-2", eval("IN_TEXT(FLOOR(-1.5) + MOD(7, 3) - 1)"));
        assertEquals("1234.50", eval("FORMAT_NUMBER(1234.5, 2)"));
        assertEquals("Ann Lee", eval("STRING{\"Ann\"} & \" \" & STRING{Lee}"));
        assertEquals("true", eval("BOOLEAN_OPERATION(NUMBER{\"5\"} > 3 AND NOT STRING{\"x\"} = \"y\")"));
        assertEquals("86400", eval("IN_TEXT(DATE_DIFF(DATE(\"3/5/2024\"), DATE(\"3/4/2024\")))"));
    }

    @Test
    public void onlyTheChosenBranchIsEvaluated() throws Exception {
        // Dividing by zero throws, as the last assertion shows, so getting a result here proves
        // that the untaken branch of both IF and ?: is never evaluated.
        assertEquals("0", eval("IN_TEXT(IF(NUMBER{\"0\"} = 0, 0, 1 / NUMBER{\"0\"}))"));
        assertEquals("no", eval("NUMBER{\"0\"} != 0 ? 1 / NUMBER{\"0\"} : \"no\""));
        assertThrows(ArithmeticException.class, () -> eval("IN_TEXT(1 / NUMBER{\"0\"})"));
    }

    @Test
    public void aMalformedFormulaFailsInsteadOfGivingAPartResult() {
        assertThrows(RecognitionException.class, () -> eval("IN_TEXT(1 +)"));
        // a control name that was not substituted
        assertThrows(RecognitionException.class, () -> eval("IN_TEXT(<Price> * 2)"));
    }
}
