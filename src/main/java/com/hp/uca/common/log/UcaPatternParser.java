/*
 * Extends log4j's pattern parser with one extra conversion character, 'v', which prints the value
 * held in UcaLogThreadLocal for the thread doing the logging; every other character is handled by
 * PatternParser.
 */
package com.hp.uca.common.log;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

public class UcaPatternParser extends PatternParser
{
    final static char VALUEPACK_CHAR = 'v';
    
    public UcaPatternParser(String pattern)
    {
	super(pattern);
    }

    private static abstract class UcaPatternConverter extends PatternConverter
    {
        UcaPatternConverter(final FormattingInfo formattingInfo)
        {
            super(formattingInfo);
        }
        
        public abstract String convert(final LoggingEvent event);
    }


    private static class ValuePackPatternConverter extends UcaPatternConverter
    {
	ValuePackPatternConverter(final FormattingInfo formatInfo)
	{
	    super(formatInfo);
	}

	@Override
	public String convert(final LoggingEvent event)
	{
		return UcaLogThreadLocal.get();
	}
    }

    @Override
    public void finalizeConverter(final char formatChar)
    {
    	PatternConverter pc = null;
    	
    	switch (formatChar)
    	{
    		// The converter carries the parsed width and alignment, so %-10v pads the valuepack
    		// name to ten characters, left-aligned. Clearing currentLiteral keeps the %v text
    		// itself from being printed as a literal.
    		case VALUEPACK_CHAR:
    		    pc = new ValuePackPatternConverter(formattingInfo);
    		    currentLiteral.setLength(0);
    		    addConverter(pc);
    		    break;
    		default:
    			// all the other potential chars are delegated to parent class.
    		super.finalizeConverter(formatChar);
    	}
    }
}
