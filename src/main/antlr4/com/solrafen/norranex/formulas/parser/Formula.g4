/*
 * Formula language of FormulasEngine.getExpressionResultString. The parser evaluates while it
 * parses (no parse tree is built): formula.result is the result as text.
 *
 * What the engine feeds in (see FormulasEngine.executeExpression / valueToString):
 *  - control and data-source values already substituted as NUMBER{"12"}, DATE{"2024-03-05T..."},
 *    STRING{"text"}, or unquoted as NUMBER{12} / STRING{text}; quotes inside are escaped as \";
 *  - device/subscription tags as plain "..." string literals;
 *  - the whole formula wrapped by type: IN_TEXT (NUMBER, CURRENCY), GET_DATE, GET_TIME,
 *    DATE_OPERATION (DATETIME), FULL_TIME_OPERATION, BOOLEAN_OPERATION, or nothing (TEXT).
 *
 * Values are Objects: BigDecimal (number; null = empty number), String, java.util.Date (null =
 * empty date) or Boolean. Operators convert their operands (num/text/date/truth below). Text
 * keeps its escapes (\" stays \"): executeExpression unescapes the final result.
 *
 * Errors: a malformed formula throws a RecognitionException (no recovery, see Bail), so the SLL
 * pass of getExpressionResultString fails fast and the LL pass rethrows. Failures inside a
 * function (e.g. division by zero) throw too; executeExpression turns any of them into null.
 */
grammar Formula;

@header {
import com.solrafen.norranex.formulas.FormulasEngine;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
}

@parser::members {
    /** Throws at the first syntax error instead of recovering (RecognitionException, not
     *  BailErrorStrategy's ParseCancellationException, which getExpressionResultString would
     *  not catch for its LL retry). */
    static class Bail extends DefaultErrorStrategy {
        @Override public void recover(Parser p, RecognitionException e) { throw e; }
        @Override public Token recoverInline(Parser p) { throw new InputMismatchException(p); }
        @Override public void sync(Parser p) { }
    }

    { removeErrorListeners(); setErrorHandler(new Bail()); }

    /** > 0 while parsing a branch whose value is not used (IF, ?:, AND, OR): its actions are
     *  skipped, so e.g. IF(<B> = 0, 0, <A> / <B>) does not divide by zero. */
    private int skip;
    private boolean on() { return skip == 0; }

    /** A date that prints with its seconds (FULLTIME). */
    static class FullTime extends Date { FullTime(long t) { super(t); } }

    static BigDecimal num(Object o) {
        if (o instanceof BigDecimal) return (BigDecimal) o;
        if (o instanceof String) return FormulasEngine.stringToDecimal((String) o);
        if (o instanceof Boolean) return (Boolean) o ? BigDecimal.ONE : BigDecimal.ZERO;
        return null;
    }

    static BigDecimal dec(Double d) { return d == null ? null : BigDecimal.valueOf(d); }

    /** The result text of any value; an empty value gives "". */
    static String text(Object o) {
        if (o == null) return "";
        if (o instanceof BigDecimal) return FormulasEngine.decimalToString((BigDecimal) o);
        if (o instanceof FullTime) return FormulasEngine.fullDateTimeToString((Date) o);
        if (o instanceof Date) return FormulasEngine.dateToString((Date) o);
        return o.toString();
    }

    /** Text is read as an ISO value (DATE{...}), then as M/d/yyyy h:m a, M/d/yyyy or h:m a. */
    static Date date(Object o) {
        if (o == null || o instanceof Date) return (Date) o;
        String s = FormulasEngine.trimString(text(o)).trim();
        if (FormulasEngine.isEmpty(s)) return null;
        Date d = FormulasEngine.stringToDate(s);
        if (d == null) d = FormulasEngine.stringToDateTimeWithDefaultFormat(s);
        if (d == null) d = FormulasEngine.stringToDateWithDefaultFormat(s);
        if (d == null) d = FormulasEngine.stringToTimeWithDefaultFormat(s);
        return d;
    }

    /** Boolean as is, a number is true unless 0, text is true if it is "true" (any case). */
    static boolean truth(Object o) {
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof BigDecimal) return ((BigDecimal) o).signum() != 0;
        if (o instanceof String) return Boolean.parseBoolean(FormulasEngine.trimString((String) o).trim());
        return o != null;
    }

    /** Booleans by truth, dates by time, numbers (and text next to a number) by value, anything
     *  else as text ignoring case. An empty date equals only an empty date. */
    static Boolean compare(String op, Object a, Object b) {
        Integer c;
        if (a instanceof Boolean || b instanceof Boolean) {
            c = Boolean.compare(truth(a), truth(b));
        } else if (a instanceof Date || b instanceof Date) {
            Date x = date(a), y = date(b);
            c = x != null && y != null ? Integer.valueOf(x.compareTo(y)) : x == y ? Integer.valueOf(0) : null;
        } else if ((a instanceof BigDecimal || b instanceof BigDecimal) && num(a) != null && num(b) != null) {
            c = num(a).compareTo(num(b));
        } else {
            int t = text(a).compareToIgnoreCase(text(b));
            c = FormulasEngine.stringEqualsIgnoreCase(text(a), text(b)) ? 0 : t != 0 ? t : 1;
        }
        if (c == null) return op.equals("!=") || op.equals("<>");
        switch (op) {
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "!=": case "<>": return c != 0;
            default: return c == 0;
        }
    }

    /** Text + anything concatenates; date + n shifts by n seconds; else a sum (empty if a side is). */
    static Object plus(Object a, Object b) {
        if (a instanceof String || b instanceof String) return text(a) + text(b);
        if (a instanceof Date && !(b instanceof Date)) return shift((Date) a, num(b));
        if (b instanceof Date && !(a instanceof Date)) return shift((Date) b, num(a));
        BigDecimal x = num(a), y = num(b);
        return x == null || y == null ? null : x.add(y);
    }

    /** Date - date gives seconds (FormulasEngine.dateDiff); date - n shifts back n seconds. */
    static Object minus(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) return FormulasEngine.dateDiff((Date) a, (Date) b);
        BigDecimal y = num(b);
        if (a instanceof Date) return shift((Date) a, y == null ? null : y.negate());
        BigDecimal x = num(a);
        return x == null || y == null ? null : x.subtract(y);
    }

    static Date shift(Date d, BigDecimal seconds) {
        return seconds == null ? null : new Date(d.getTime() + seconds.movePointRight(3).longValue());
    }

    /** * / % on numbers; / and % are FormulasEngine.divide and mod (they throw on 0). */
    static BigDecimal arith(String op, Object a, Object b) {
        BigDecimal x = num(a), y = num(b);
        if (x == null || y == null) return null;
        if (op.equals("*")) return x.multiply(y);
        return op.equals("/") ? FormulasEngine.divide(x, y) : FormulasEngine.mod(x, y);
    }

    static String body(String token) { return token.substring(token.indexOf('{') + 1, token.length() - 1); }
}

// ---------------------------------------------------------------- expressions (low to high)

formula returns [String result]
@init { skip = 0; }
    : e=expr EOF { $result = text($e.v); FormulasEngine.log($e.text, $result); }
    ;

// c ? a : b, right-associative; only the chosen branch is evaluated
expr returns [Object v] locals [boolean t]
    : c=orExpr {$v = $c.v;}
      ( '?' {$t = truth($v); if (!$t) skip++;} a=expr {if (!$t) skip--; else skip++;}
        ':' b=expr {if ($t) skip--; if (on()) $v = $t ? $a.v : $b.v;} )?
    ;

// OR / || and AND / && short-circuit and give a Boolean
orExpr returns [Object v] locals [boolean l]
    : a=andExpr {$v = $a.v;}
      ( OR {$l = truth($v); if ($l) skip++;} b=andExpr {if ($l) skip--; if (on()) $v = $l || truth($b.v);} )*
    ;

andExpr returns [Object v] locals [boolean l]
    : a=notExpr {$v = $a.v;}
      ( AND {$l = truth($v); if (!$l) skip++;} b=notExpr {if (!$l) skip--; if (on()) $v = $l && truth($b.v);} )*
    ;

// NOT / ! binds looser than comparisons: NOT a = b is NOT (a = b)
notExpr returns [Object v]
    : NOT n=notExpr {if (on()) $v = !truth($n.v);}
    | c=comparison {$v = $c.v;}
    ;

comparison returns [Object v]
    : a=concat {$v = $a.v;}
      ( op=('=' | '==' | '!=' | '<>' | '<' | '<=' | '>' | '>=') b=concat {if (on()) $v = compare($op.text, $v, $b.v);} )*
    ;

// a & b always concatenates the texts
concat returns [Object v]
    : a=additive {$v = $a.v;} ( '&' b=additive {if (on()) $v = text($v) + text($b.v);} )*
    ;

additive returns [Object v]
    : a=multiplicative {$v = $a.v;}
      ( op=('+' | '-') b=multiplicative {if (on()) $v = $op.text.equals("+") ? plus($v, $b.v) : minus($v, $b.v);} )*
    ;

multiplicative returns [Object v]
    : a=unary {$v = $a.v;} ( op=('*' | '/' | '%') b=unary {if (on()) $v = arith($op.text, $v, $b.v);} )*
    ;

unary returns [Object v]
    : '-' u=unary {if (on()) { BigDecimal n = num($u.v); $v = n == null ? null : n.negate(); }}
    | '+' u=unary {$v = $u.v;}
    | p=primary {$v = $p.v;}
    ;

primary returns [Object v]
    : '(' e=expr ')'   {$v = $e.v;}
    | NUM              {$v = new BigDecimal($NUM.text);}
    | STR              {$v = FormulasEngine.trimString($STR.text);}
    | TRUE             {$v = Boolean.TRUE;}
    | FALSE            {$v = Boolean.FALSE;}
    | NUMBER_VALUE     {if (on()) $v = FormulasEngine.stringToDecimal(body($NUMBER_VALUE.text));}
    | DATE_VALUE       {if (on()) $v = FormulasEngine.stringToDate(FormulasEngine.trimString(body($DATE_VALUE.text)));}
    | STRING_VALUE     {$v = FormulasEngine.trimString(body($STRING_VALUE.text));}
    | inTextFn {$v = $inTextFn.v;}        | booleanOperationFn {$v = $booleanOperationFn.v;}
    | getDateFn {$v = $getDateFn.v;}      | getTimeFn {$v = $getTimeFn.v;}
    | dateOperationFn {$v = $dateOperationFn.v;} | fullTimeOperationFn {$v = $fullTimeOperationFn.v;}
    | ifFn {$v = $ifFn.v;}                | isEmptyFn {$v = $isEmptyFn.v;}
    | floorFn {$v = $floorFn.v;}          | roundFn {$v = $roundFn.v;}
    | modFn {$v = $modFn.v;}              | formatNumberFn {$v = $formatNumberFn.v;}
    | formatToCurrencyFn {$v = $formatToCurrencyFn.v;}
    | randFn {$v = $randFn.v;}            | randomFn {$v = $randomFn.v;}
    | guidFn {$v = $guidFn.v;}            | isOnlineFn {$v = $isOnlineFn.v;}
    | substringFn {$v = $substringFn.v;}
    | nowFn {$v = $nowFn.v;}              | fullTimeFn {$v = $fullTimeFn.v;}
    | dateFn {$v = $dateFn.v;}            | dateTimeFn {$v = $dateTimeFn.v;}   | timeFn {$v = $timeFn.v;}
    | datePartFn {$v = $datePartFn.v;}    | formatDateFn {$v = $formatDateFn.v;}
    | dateDiffFn {$v = $dateDiffFn.v;}    | inDaysFn {$v = $inDaysFn.v;}
    | formatToLocationFn {$v = $formatToLocationFn.v;} | formatToAddressFn {$v = $formatToAddressFn.v;}
    | distanceFn {$v = $distanceFn.v;}
    ;

// ---------------------------------------------------------------- result wrappers (executeExpression)

// IN_TEXT(x): x as text (numbers via decimalToString, dates via dateToString); NUMBER/CURRENCY
inTextFn returns [String v] : 'IN_TEXT' '(' e=expr ')' {if (on()) $v = text($e.v);} ;

// BOOLEAN_OPERATION(x): "true" or "false"
booleanOperationFn returns [String v] : 'BOOLEAN_OPERATION' '(' e=expr ')' {if (on()) $v = String.valueOf(truth($e.v));} ;

// GET_DATE(d): local date text, FormulasEngine.formatToDate
getDateFn returns [String v] : 'GET_DATE' '(' e=expr ')' {if (on()) $v = FormulasEngine.formatToDate(date($e.v));} ;

// GET_TIME(d): local time text, FormulasEngine.formatToTime
getTimeFn returns [String v] : 'GET_TIME' '(' e=expr ')' {if (on()) $v = FormulasEngine.formatToTime(date($e.v));} ;

// DATE_OPERATION(d): local date-time text, FormulasEngine.dateToString
dateOperationFn returns [String v] : 'DATE_OPERATION' '(' e=expr ')' {if (on()) $v = FormulasEngine.dateToString(date($e.v));} ;

// FULL_TIME_OPERATION(d): date-time with seconds, FormulasEngine.fullDateTimeToString
fullTimeOperationFn returns [String v]
    : 'FULL_TIME_OPERATION' '(' e=expr ')' {if (on()) $v = FormulasEngine.fullDateTimeToString(date($e.v));} ;

// ---------------------------------------------------------------- functions

// IF(c, a [, b]): a when c is true, else b (else empty); only the chosen branch is evaluated
ifFn returns [Object v] locals [boolean t]
    : 'IF' '(' c=expr {$t = truth($c.v); if (!$t) skip++;} ',' a=expr {if (!$t) skip--; else $v = $a.v;}
      ( ',' {if ($t) skip++;} b=expr {if ($t) skip--; else $v = $b.v;} )? ')'
    ;

// IS_EMPTY(x): FormulasEngine.isEmpty(String | BigDecimal | Date)
isEmptyFn returns [Boolean v]
    : 'IS_EMPTY' '(' e=expr ')' {if (on()) { Object o = $e.v; $v = o instanceof BigDecimal ? FormulasEngine.isEmpty((BigDecimal) o)
          : o instanceof Date ? FormulasEngine.isEmpty((Date) o) : FormulasEngine.isEmpty(o == null ? null : text(o)); }}
    ;

// FLOOR(x): FormulasEngine.floor
floorFn returns [BigDecimal v] : 'FLOOR' '(' e=expr ')' {if (on()) $v = FormulasEngine.floor(num($e.v));} ;

// ROUND(x [, places]): FormulasEngine.round, half up, 0 places by default
roundFn returns [BigDecimal v]
    : 'ROUND' '(' e=expr (',' p=expr)? ')'
      {if (on()) $v = $p.ctx == null ? FormulasEngine.round(num($e.v), 0) : FormulasEngine.round(num($e.v), text($p.v));}
    ;

// MOD(a, b): same as a % b, FormulasEngine.mod
modFn returns [BigDecimal v] : 'MOD' '(' a=expr ',' b=expr ')' {if (on()) $v = arith("%", $a.v, $b.v);} ;

// FORMAT_NUMBER(x, digits): exactly digits decimals, FormulasEngine.decimalToString(value, digits)
formatNumberFn returns [String v]
    : 'FORMAT_NUMBER' '(' e=expr ',' d=expr ')'
      {if (on()) { BigDecimal n = num($e.v); $v = n == null ? null : FormulasEngine.decimalToString(n, text($d.v)); }}
    ;

// FORMAT_TO_CURRENCY(x): FormulasEngine.formatToCurrency(BigDecimal | String)
formatToCurrencyFn returns [String v]
    : 'FORMAT_TO_CURRENCY' '(' e=expr ')'
      {if (on() && $e.v != null) $v = $e.v instanceof String ? FormulasEngine.formatToCurrency((String) $e.v) : FormulasEngine.formatToCurrency(num($e.v));}
    ;

// RAND([max]): uniform in [0, max), max 1 by default, FormulasEngine.rand
randFn returns [BigDecimal v]
    : 'RAND' '(' e=expr? ')' {if (on()) $v = dec(FormulasEngine.rand($e.ctx == null ? 1 : num($e.v).doubleValue()));} ;

// RANDOM([min, max]): a whole number, min..max inclusive, FormulasEngine.random
randomFn returns [BigDecimal v]
    : 'RANDOM' '(' (a=expr ',' b=expr)? ')'
      {if (on()) $v = $a.ctx == null ? FormulasEngine.random() : FormulasEngine.random(num($a.v).intValue(), num($b.v).intValue());}
    ;

// GUID(): FormulasEngine.guid
guidFn returns [String v] : 'GUID' '(' ')' {if (on()) $v = FormulasEngine.guid();} ;

// IS_ONLINE(): FormulasEngine.isOnline
isOnlineFn returns [Boolean v] : 'IS_ONLINE' '(' ')' {if (on()) $v = FormulasEngine.isOnline();} ;

// SUBSTRING(s, begin [, end]): FormulasEngine.substring, 0-based, end exclusive
substringFn returns [String v]
    : 'SUBSTRING' '(' s=expr ',' b=expr (',' e=expr)? ')'
      {if (on()) $v = $e.ctx == null ? FormulasEngine.substring(text($s.v), num($b.v).intValue())
                                     : FormulasEngine.substring(text($s.v), num($b.v).intValue(), num($e.v).intValue());}
    ;

// NOW(): the current date-time
nowFn returns [Date v] : 'NOW' '(' ')' {if (on()) $v = new Date();} ;

// FULLTIME([d]): d (default now) as a date that prints with seconds (fullDateTimeToString)
fullTimeFn returns [Date v]
    : 'FULLTIME' '(' e=expr? ')' {if (on()) { Date d = $e.ctx == null ? new Date() : date($e.v); $v = d == null ? null : new FullTime(d.getTime()); }} ;

// DATE(s): "M/d/yyyy", FormulasEngine.stringToDateWithDefaultFormat
dateFn returns [Date v]
    : 'DATE' '(' e=expr ')' {if (on()) $v = $e.v instanceof Date ? (Date) $e.v : FormulasEngine.stringToDateWithDefaultFormat(text($e.v));} ;

// DATETIME(s): "M/d/yyyy h:m a", FormulasEngine.stringToDateTimeWithDefaultFormat
dateTimeFn returns [Date v]
    : 'DATETIME' '(' e=expr ')' {if (on()) $v = $e.v instanceof Date ? (Date) $e.v : FormulasEngine.stringToDateTimeWithDefaultFormat(text($e.v));} ;

// TIME(s): "h:m a", FormulasEngine.stringToTimeWithDefaultFormat
timeFn returns [Date v]
    : 'TIME' '(' e=expr ')' {if (on()) $v = $e.v instanceof Date ? (Date) $e.v : FormulasEngine.stringToTimeWithDefaultFormat(text($e.v));} ;

// YEAR, MONTH (1-12), DAY, HOURS (0-23), MINUTES, SECONDS, DAY_OF_WEEK (Monday 1 .. Sunday 7)
// of a date: FormulasEngine.extractDatePart
datePartFn returns [BigDecimal v] locals [int f]
    : ( 'YEAR' {$f = Calendar.YEAR;} | 'MONTH' {$f = Calendar.MONTH;} | 'DAY' {$f = Calendar.DAY_OF_MONTH;}
      | 'HOURS' {$f = Calendar.HOUR_OF_DAY;} | 'MINUTES' {$f = Calendar.MINUTE;} | 'SECONDS' {$f = Calendar.SECOND;}
      | 'DAY_OF_WEEK' {$f = Calendar.DAY_OF_WEEK;} )
      '(' e=expr ')' {if (on()) { Date d = date($e.v); $v = d == null ? null : BigDecimal.valueOf(FormulasEngine.extractDatePart(d, $f)); }}
    ;

// FORMAT_DATE(d, pattern): SimpleDateFormat pattern, FormulasEngine.formatDate
formatDateFn returns [String v]
    : 'FORMAT_DATE' '(' d=expr ',' p=expr ')' {if (on()) $v = FormulasEngine.formatDate(date($d.v), text($p.v));} ;

// DATE_DIFF(d1, d2): d1 - d2 in whole seconds, FormulasEngine.dateDiff
dateDiffFn returns [BigDecimal v]
    : 'DATE_DIFF' '(' a=expr ',' b=expr ')' {if (on()) $v = FormulasEngine.dateDiff(date($a.v), date($b.v));} ;

// IN_DAYS(d1, d2): d1 - d2 in calendar days, FormulasEngine.inDays
inDaysFn returns [BigDecimal v]
    : 'IN_DAYS' '(' a=expr ',' b=expr ')' {if (on()) $v = dec(FormulasEngine.inDays(date($a.v), date($b.v)));} ;

// FORMAT_TO_LOCATION(address): "lat,lng", FormulasEngine.formatToLocation
formatToLocationFn returns [String v]
    : 'FORMAT_TO_LOCATION' '(' e=expr ')' {if (on()) $v = FormulasEngine.formatToLocation(text($e.v));} ;

// FORMAT_TO_ADDRESS("lat,lng"): FormulasEngine.formatToAddress
formatToAddressFn returns [String v]
    : 'FORMAT_TO_ADDRESS' '(' e=expr ')' {if (on()) $v = FormulasEngine.formatToAddress(text($e.v));} ;

// DISTANCE("lat,lng", "lat,lng") or DISTANCE(lat1, lng1, lat2, lng2): miles or km per settings,
// FormulasEngine.getDistance
distanceFn returns [BigDecimal v]
    : 'DISTANCE' '(' a=expr ',' b=expr (',' c=expr ',' d=expr)? ')'
      {if (on()) $v = dec($c.ctx == null ? FormulasEngine.getDistance(text($a.v), text($b.v))
                                         : FormulasEngine.getDistance(text($a.v), text($b.v), text($c.v), text($d.v)));}
    ;

// ---------------------------------------------------------------- tokens

AND   : 'AND' | 'and' | '&&' ;
OR    : 'OR' | 'or' | '||' ;
NOT   : 'NOT' | 'not' | '!' ;
TRUE  : 'TRUE' | 'true' | 'True' ;
FALSE : 'FALSE' | 'false' | 'False' ;

// substituted values: NUMBER{"12"}, DATE{"..."}, STRING{"..."} or unquoted, e.g. STRING{a b}
NUMBER_VALUE : 'NUMBER{' BODY '}' ;
DATE_VALUE   : 'DATE{' BODY '}' ;
STRING_VALUE : 'STRING{' BODY '}' ;
fragment BODY : STR | ~[}]* ;   // quoted (may hold '}'), or unquoted up to the first '}'

NUM : [0-9]+ ( '.' [0-9]* )? | '.' [0-9]+ ;
STR : '"' ( '\\' . | ~["\\] )* '"' ;   // escapes are kept in the value
WS  : [ \t\r\n]+ -> skip ;
ERR : . ;   // any other character (e.g. an unresolved <tag>): the parser then fails on it
