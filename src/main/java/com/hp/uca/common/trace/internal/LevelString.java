/*
 * Builds indentation prefixes for trace lines by nesting level: level n maps to the delimiter
 * repeated n times, optionally preceded by a two-digit level number. buildAppenderString
 * precomputes the list of prefixes at construction and rebuilds it whenever the delimiter changes.
 * get only looks prefixes up and clamps any level at or above maxLevel to the deepest one.
 */
package com.hp.uca.common.trace.internal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LevelString class is to be used to generate a string prepended to traces to identify the 
 * internal nesting level in the execution flow.
 * 
 * 
 */
public class LevelString {
	
	static final Logger logger = LoggerFactory.getLogger(LevelString.class);

	private static final String DEFAULT_DELIMITER = " . "; 
	private static final Integer MAX_LEVEL = 20;
	
	private List<String> arrayList = null;
	private Integer maxLevel = 0;
	private Boolean displayLevelNumber = true;
	private String delimiterString = DEFAULT_DELIMITER;
	
	public LevelString(){
		// Default constructor having defined max level is to MAX_LEVEL
		maxLevel = MAX_LEVEL; 
		buildAppenderString();
	}
	
	public LevelString(Integer maxLevelNumber, Boolean displayLevelNumber){
		maxLevel = maxLevelNumber;
		this.displayLevelNumber = displayLevelNumber;
		buildAppenderString();			
	}
	
	public LevelString(String delimiter, Integer maxLevelNumber, Boolean displayLevelNumber){
		delimiterString = delimiter;
		// Only this constructor caps the level count at MAX_LEVEL. The two-argument constructor
		// accepts any value unchecked.
		if (maxLevelNumber <= MAX_LEVEL) {
			maxLevel = maxLevelNumber;
		} else {
			maxLevel = MAX_LEVEL;
		}
		this.displayLevelNumber = displayLevelNumber;
		buildAppenderString();
	}
		
	public String get(Integer index){
		StringBuffer buf = new StringBuffer();

		// For example, index 3 with the default delimiter and numbering on gives "[03]" followed
		// by " .  .  . ".
		if(displayLevelNumber) buf.append(String.format("[%02d]", index));

		// With maxLevel 20, index 25 reads entry 19, which holds 19 delimiters. If maxLevel is 0
		// the list is empty and this lookup throws IndexOutOfBoundsException. A negative index
		// also throws.
		if (index >= maxLevel) {
			buf.append(arrayList.get(maxLevel - 1));
		}else{
			buf.append(arrayList.get(index));
		}
		return buf.toString(); 
	}
	
	private void buildAppenderString() {
		String str = "";
		arrayList = new ArrayList<String>();		
		// Entry i holds i copies of the delimiter, so the list has exactly maxLevel entries and
		// entry 0 is empty.
		for (Integer i = 0; i < maxLevel; i++) {
			arrayList.add(str);
			str = str + delimiterString;
		}
	}
	
	public Integer getMaxLevel() {
		return maxLevel;
	}
	
	/**
	 * The prefixes are cached, so the list must be rebuilt for the new delimiter to take effect.
	 */
	public void setDelimiter(String delimiter) {
		delimiterString = delimiter;
		buildAppenderString();		
	}	

}
