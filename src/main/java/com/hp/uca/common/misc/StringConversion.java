/*
 * String helpers. RemoveChar replaces literally, while ReplaceSubStr treats its pattern as a
 * regex, so "." there matches any character.
 */
package com.hp.uca.common.misc;

public class StringConversion 
{
	public enum CharConstants
	{
	
	   Space(' '),
	   DoubleQuote('"'),
	   Dot('.'),
	   Comma(',');
	
    private char val;
    public char val() { return val; }

    CharConstants (char val)
    {
        this.val = val;
    }
	}

	public StringConversion() 
	{
	}
	
	public static String RemoveChar(String src, char ch)
	{
		return src.replace(String.valueOf(ch), "");
	}
	
	public static String ReplaceSubStr(String src, String regex,String replacement)
	{
		return src.replaceAll(regex, replacement);
	}
	
	public static String KeepLastSubstring(String src, char separator)
	{
		String reStr = "";
		if(src!=null && src.length()>0)
		{
			// For "a.b.c" and '.' this gives "c". Without the separator the whole string comes
			// back, and a trailing separator yields "".
			Integer lastIndex = src.lastIndexOf(separator);
			if( (lastIndex+1)<src.length())
			{
				reStr = src.substring(lastIndex+1);
			}
			
		}
		return reStr;
	}

}
