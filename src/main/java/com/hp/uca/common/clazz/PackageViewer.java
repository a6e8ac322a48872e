/*
 * Turns an array of Package objects into a new array holding their names, sorted alphabetically,
 * with trace logging on entry and exit.
 */
package com.hp.uca.common.clazz;

import com.hp.uca.common.trace.LogHelper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageViewer {
    /** Trace Log (slf4j). */
    private static final Logger log = LoggerFactory.getLogger(PackageViewer.class);
    
    public static String[] dumpPackages(Package[] packages) {
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "dumpPackages()");
        }
        
        // Copy packages in a new collection & Sort alphabetically
        String[] list = new String[packages.length];
        int i = 0;
        for (Package pack : packages) {
            list[i] = pack.getName();
            i++;
        }
        
        // Names sort in String natural order, so uppercase sorts before lowercase; an empty input
        // yields an empty array.
        Arrays.sort(list);
        
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "dumpPackages()");
        }
            
        return list;
    }
}
