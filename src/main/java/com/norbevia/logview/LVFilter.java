/*
 * Combines a list of LVFilterRule objects into a single log4j rule that matches an event only when
 * every rule matches. The name is also its toString value.
 */
package com.norbevia.logview;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.rule.AbstractRule;
import org.apache.log4j.spi.LoggingEvent;

/*
 * Represents a Rule that is instantiated in the existing rules or filters panel.
 * 
 */
public class LVFilter extends AbstractRule implements Serializable
{
    private Vector rules;
    private String description;
    private String name;

    /**
     * The rules Vector is stored as given, not copied, so later changes by the caller affect
     * evaluate.
     */
    public LVFilter(String name, String description, Vector rules)
    {
        this.name = name;
        this.description = description;
        this.rules = rules;
    }
  
    /**
     * An empty rules Vector returns true and matches every event. Each element is cast to
     * LVFilterRule, so any other type throws ClassCastException.
     */
    public boolean evaluate(LoggingEvent e)
    {
        Iterator it = rules.iterator();
        
        // every rule must match
        while(it.hasNext())
        {
            LVFilterRule current = (LVFilterRule)it.next();
            
            if (!current.evaluate(e))
            {
                // stop iterating over rules we already have a result
                return false;
            }
        }
        
        return true;
    }
    
    public String toString()
    {
        return name;
    }    
    
    /**
     * Returns one field per rule, in rule order; duplicate fields are kept.
     */
    public Vector getFields()
    {
        Vector fields = new Vector();
        for(int i = 0; i < rules.size(); i++)
        {
            fields.add(((LVFilterRule)rules.get(i)).getField());
        }
        
        return fields;  
    }
    
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Vector getRules()
    {
        return rules;
    }

    public void setRules(Vector rules)
    {
        this.rules = rules;
    }
}
