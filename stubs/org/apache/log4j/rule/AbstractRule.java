/*
 * Stand-in for log4j 1.3's org.apache.log4j.rule.AbstractRule: a base for rules.
 */
package org.apache.log4j.rule;

public abstract class AbstractRule implements Rule
{
}
