/*
 * log4j layout that parses any non-null conversion pattern with UcaPatternParser, so the pattern
 * may use %v for the current thread's valuepack name; a null pattern goes to PatternLayout's own
 * parser.
 */
package com.hp.uca.common.log;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class UcaPatternLayout extends PatternLayout
{
    public UcaPatternLayout()
    {
        super();
    }

    public UcaPatternLayout(String pattern)
    {
        super(pattern);
    }

    @Override
    public PatternParser createPatternParser(String pattern)
    {
    	PatternParser result;
        if (pattern == null)
        {
	    	result = super.createPatternParser(null);
        }
        else
        {
	    	result = new UcaPatternParser(pattern);
        }
    	
    	return result;
    }
    
}
