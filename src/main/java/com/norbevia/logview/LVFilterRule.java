/*
 * Holds one filter condition and tests events against it. The constructor resolves the field to a
 * table column once, through LVChainsawColumns.indexOf. evaluate then tries each value in turn
 * through matches, which reads the event's value under that column with LVChainsawColumns. The
 * text operators work on the displayed string. ==, !=, <= and >= compare by column: Time by time
 * stamp, and Level, Build Number and ID as numbers where both sides parse. The negated operators
 * reuse the positive test, and evaluate flips its outcome.
 */
package com.norbevia.logview;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Vector;

import org.apache.log4j.rule.AbstractRule;
import org.apache.log4j.spi.LoggingEvent;

/**
 * One condition of a filter: a field, an operator and one or more values. The field is a column
 * name or its property key. With several values a positive operator passes when any value matches,
 * a negated one when none does.
 */
public class LVFilterRule extends AbstractRule implements Serializable
{
    public final static String OPERATOR_EQUALS = "==";
    public final static String OPERATOR_NOT_EQUALS = "!=";
    public final static String OPERATOR_LESSER_THAN_EQUAL = "<=";
    public final static String OPERATOR_GREATER_THAN_EQUAL = ">=";
    public final static String OPERATOR_STRING_COMPARE = "contains";
    public final static String OPERATOR_NOT_STRING_COMPARE = "does not contain";
    public final static String OPERATOR_STARTS_WITH = "starts with";
    public final static String OPERATOR_NOT_STARTS_WITH = "does not start with";

    /**
     * STRING_OPERATORS holds every operator except <= and >=, EQUALITY_OPERATORS only the equality
     * pair, and INT_OPERATORS adds the two range operators to that pair.
     */
    public final static String[] STRING_OPERATORS = { OPERATOR_EQUALS, OPERATOR_NOT_EQUALS,
        OPERATOR_STRING_COMPARE, OPERATOR_NOT_STRING_COMPARE, OPERATOR_STARTS_WITH, OPERATOR_NOT_STARTS_WITH };
    public final static String[] EQUALITY_OPERATORS = { OPERATOR_EQUALS, OPERATOR_NOT_EQUALS };
    public final static String[] INT_OPERATORS = { OPERATOR_EQUALS, OPERATOR_NOT_EQUALS,
        OPERATOR_LESSER_THAN_EQUAL, OPERATOR_GREATER_THAN_EQUAL };

    private String field;
    private String operator;
    private Vector values;
    private int column;

    public LVFilterRule(String field, String operator, String value)
    {
        this(field, operator, new Vector(Collections.singletonList(value)));
    }

    public LVFilterRule(String field, String operator, Vector values)
    {
        this.field = field;
        this.operator = operator;
        // The vector is stored as given, not copied, so the empty value added below also lands in
        // the caller's vector.
        this.values = values;
        if (values.isEmpty())
        {
            // a value of pipes alone parses to no values: it stands for one empty value
            values.add("");
        }
        column = LVChainsawColumns.indexOf(field);
    }

    public boolean evaluate(LoggingEvent e)
    {
        // For example, with values Success and Failure under !=, an event of status Failure
        // matches the second value and fails, while one of status Pending matches neither and
        // passes.
        boolean negated = operator.equals(OPERATOR_NOT_EQUALS) || operator.equals(OPERATOR_NOT_STRING_COMPARE)
            || operator.equals(OPERATOR_NOT_STARTS_WITH);
        for (int i = 0; i < values.size(); i++)
        {
            if (matches(e, (String) values.get(i)))
            {
                return !negated;
            }
        }
        return negated;
    }

    /**
     * Whether the event matches one value under the positive form of the operator.
     */
    private boolean matches(LoggingEvent e, String value)
    {
        if (operator.equals(OPERATOR_STRING_COMPARE) || operator.equals(OPERATOR_NOT_STRING_COMPARE))
        {
            return LVChainsawColumns.getValue(e, column).indexOf(value) != -1;
        }
        if (operator.equals(OPERATOR_STARTS_WITH) || operator.equals(OPERATOR_NOT_STARTS_WITH))
        {
            return LVChainsawColumns.getValue(e, column).startsWith(value);
        }

        int result;
        if (column == LVConstants.COL_TIME)
        {
            // The value must be in Timestamp's yyyy-mm-dd hh:mm:ss format; other text makes
            // valueOf throw IllegalArgumentException out of evaluate.
            result = Long.compare(e.getTimeStamp(), Timestamp.valueOf(value).getTime());
        }
        else
        {
            if (column == LVConstants.COL_LEVEL)
            {
                // a level name stands for its number
                value = LVTranslator.convertLog4jLevelToIPF(LVTranslator.convertIPFLevelToLog4j(value));
            }
            // The event's value comes first, so a negative result means it sorts before the rule's
            // value; for Build Number, 9 against 10 is negative as numbers, though 9 sorts after
            // 10 as text.
            result = LVChainsawColumns.compareValues(column, LVChainsawColumns.getValue(e, column), value);
        }

        if (operator.equals(OPERATOR_LESSER_THAN_EQUAL))
        {
            return result <= 0;
        }
        if (operator.equals(OPERATOR_GREATER_THAN_EQUAL))
        {
            return result >= 0;
        }
        // Both == and != land here as an equality test; evaluate then flips the result for !=.
        return result == 0;
    }

    public String getField()
    {
        return field;
    }

    public String getOperator()
    {
        return operator;
    }

    public Vector getValues()
    {
        return values;
    }

    /**
     * For example "Status == Success || Failure".
     */
    public String toString()
    {
        StringBuffer gather = new StringBuffer(field).append(' ').append(operator).append(' ');
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0)
            {
                gather.append(" || ");
            }
            gather.append(values.get(i));
        }
        return gather.toString();
    }
}
