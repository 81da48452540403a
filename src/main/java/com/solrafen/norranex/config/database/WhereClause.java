/*
 * Evaluates a list of where items against one record as a boolean formula. build turns the items
 * into an infix list, in which each non-bracket item becomes an operand followed by an operator
 * taken from its comparator, then converts it to postfix order with the shunting-yard method and
 * the priorities map. getResult walks the postfix list with a stack of booleans, testing each
 * operand against the record's field value and joining pairs with AND or OR. build must run before
 * getResult, since formula is null until then.
 */
package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.orm.DataSourceRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

class WhereClause {

    // holds the priorities for all the operators
    HashMap priorities;
    /**
     * Postfix list from the last build, read by getResult.
     */
    private List formula;
    /**
     * Infix list from the last build, stored next to the postfix one.
     */
    private List infixFormula;

    WhereClause() {
        priorities = new HashMap();
    }

    /**
     * Negative when itemA has the lower priority number; the lower number binds tighter, so AND
     * groups before OR.
     */
    private int compareOperators(FormulaItem itemA, FormulaItem itemB) {
        int priorityA = (Integer) priorities.get(itemA.operator);
        int priorityB = (Integer) priorities.get(itemB.operator);
        return priorityA - priorityB;
    }

    /**
     * Turns the where items into an infix list of operands, brackets and operators.
     */
    private List makeInfixNotation(List query) {
        ArrayList list = new ArrayList<>();

        // format the query into a List of FormulaItems;
        for (int i = 0; i < query.size(); i++) {
            WhereItem wi = (WhereItem) query.get(i);

            // Every item that is not a bracket becomes an operand.
            if (wi.getCondition() != AdvancedSearchCondition.LEFT_BRACKET && wi.getCondition() != AdvancedSearchCondition.RIGHT_BRACKET) {
                FormulaItem fi = FormulaItem.makeOperand(wi);
                list.add(fi);
            }

            if (wi.getCondition() == AdvancedSearchCondition.LEFT_BRACKET)
                list.add(FormulaItem.makeLeftBracket(wi));

            if (wi.getCondition() == AdvancedSearchCondition.RIGHT_BRACKET)
                list.add(FormulaItem.makeRightBracket(wi));

            // an operator follows every item except an opening bracket, the last item and any item before a closing bracket
            if (i < query.size() - 1) {
                // The operator is the current item's own comparator, so a closing bracket's
                // comparator joins its group to what follows, and the last item's comparator is
                // never used. Example: x(AND), y(OR), z gives x AND y OR z.
                if (wi.getCondition() != AdvancedSearchCondition.LEFT_BRACKET && ((WhereItem) query.get(i + 1)).getCondition() != AdvancedSearchCondition.RIGHT_BRACKET) {
                    FormulaItem fi = FormulaItem.makeOperator(wi);
                    list.add(fi);
                }
            }
        }
        return list;
    }

    // converts the infix list into postfix order (shunting-yard)
    private List makePolishNotation(List list) {
        ArrayList result = new ArrayList();
        Queue outputQueue = new LinkedList();
        Stack stack = new Stack();

        for (Object o : list) {
            FormulaItem item = (FormulaItem) o;

            if (item.type == FormulaItem.ItemType.OPERAND) {
                outputQueue.add(item);
            } else if (item.type == FormulaItem.ItemType.OPERATOR) {
                while (!stack.isEmpty() && ((FormulaItem) stack.peek()).type != FormulaItem.ItemType.LEFT_BRACKET) {
                    // The operator on top is popped while the incoming one's number is equal or
                    // higher. Example: for a OR b AND c, AND (1) versus OR (2) gives -1, so
                    // nothing is popped, and the postfix is a b c AND OR, meaning a OR (b AND c).
                    if (compareOperators(item, (FormulaItem) stack.peek()) >= 0)
                        outputQueue.add(stack.pop());
                    else
                        break;
                }
                stack.push(item);
            } else if (item.type == FormulaItem.ItemType.LEFT_BRACKET) {
                stack.push(item);
            } else if (item.type == FormulaItem.ItemType.RIGHT_BRACKET) {
                while (!stack.isEmpty() && ((FormulaItem) stack.peek()).type != FormulaItem.ItemType.LEFT_BRACKET) {
                    outputQueue.add(stack.pop());
                }

                // A closing bracket with no opening bracket left on the stack is rejected.
                if (stack.isEmpty())
                    throw new IllegalArgumentException("Unbalanced brackets");

                stack.pop();
            }
        }

        // add the remaining items
        result.addAll(outputQueue);
        while (!stack.isEmpty()) result.add(stack.pop());
        // Any unmatched opening bracket drained above stays in the list; getResult skips bracket
        // items, so only an extra closing bracket is rejected.
        return result;
    }

    /**
     * Holds one formula item: type tells which fields matter. Each item keeps its where item, and
     * operators also carry the comparator string as operator.
     */
    public static class FormulaItem //data type to hold operands, brackets and operators in one
    {

        public ItemType type;
        public WhereItem queryItem;
        public String operator;

        public static FormulaItem makeLeftBracket(WhereItem item) {
            FormulaItem f = new FormulaItem();
            f.type = ItemType.LEFT_BRACKET;
            f.queryItem = item;
            return f;
        }

        public static FormulaItem makeOperand(WhereItem item) {
            FormulaItem f = new FormulaItem();
            f.type = ItemType.OPERAND;
            f.queryItem = item;
            return f;
        }

        public static FormulaItem makeOperator(WhereItem item) {
            FormulaItem f = new FormulaItem();
            f.type = ItemType.OPERATOR;
            f.operator = item.getComparator();
            f.queryItem = item;
            return f;
        }

        public static FormulaItem makeRightBracket(WhereItem item) {
            FormulaItem f = new FormulaItem();
            f.type = ItemType.RIGHT_BRACKET;
            f.queryItem = item;
            return f;
        }

        public enum ItemType {
            OPERAND,
            OPERATOR,
            LEFT_BRACKET,
            RIGHT_BRACKET,
        }

    }

    public void build(List formula) {
        priorities.clear();
        // The map is reset on each build; AND gets the lower number and so binds tighter than OR.
        priorities.put("OR", new Integer(2));
        priorities.put("AND", new Integer(1));

        List infix = makeInfixNotation(formula);
        // formula is now in postfix order
        this.formula = makePolishNotation(infix);
        infixFormula = infix;
    }

    public Boolean getResult(DataSourceRecord rowAccessor) throws Exception {
        Stack<Boolean> stack = new Stack<Boolean>();

        // Bracket items left in the postfix list match neither branch and are skipped.
        for (FormulaItem item : (List<FormulaItem>) formula) {

            // operand -> evaluate the condition against the row
            if (item.type == FormulaItem.ItemType.OPERAND) {
                String fieldName = item.queryItem.getField().getId();
                // A field missing from the record's map gives null, which is passed on to the
                // comparison.
                Object columnVal = rowAccessor.getDataMap().get(fieldName);
                // returns true if the row value satisfies the where item; values are strings
                Boolean operandRes = LocalDSComparisonHelper.rowWasPassedFilterItem((String) columnVal, item.queryItem);
                stack.push(operandRes);
            } else if (item.type == FormulaItem.ItemType.OPERATOR) {
                Boolean secondOperand = stack.pop();
                // The later operand is popped first; an empty stack, such as when an operator
                // precedes enough operands, throws EmptyStackException.
                Boolean firstOperand = stack.pop();
                Boolean result = null;
                if (item.operator.equals("OR")) {
                    // Both operands are always evaluated already, so the non-short-circuit
                    // operators only combine the two values.
                    result = firstOperand | secondOperand;
                } else if (item.operator.equals("AND")) {
                    result = firstOperand & secondOperand;
                } else {
                    throw new Exception("Invalid formula");
                }
                stack.push(result);
            }
        }

        Boolean result = stack.pop();
        // A value left over means the list held more operands than its operators could join.
        if (!stack.isEmpty()) {
            throw new Exception("Invalid result");
        } else {
            return result;
        }
    }
}
