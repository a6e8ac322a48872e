/*
 * Tracks a thread's lifecycle status and keeps a newest-first history of timestamped status
 * changes for a management client. setStatusAndLog records only real transitions,
 * resetSelfManagement returns to Starting with an empty history, and toString renders a header
 * followed by one bracketed line per history entry. Updates and rendering lock the instance, so a
 * render never sees a half-applied change.
 */
package com.hp.uca.common.selfmanagement;

import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.misc.TimeStampedString;
import com.hp.uca.common.thread.ThreadStatus;
import com.hp.uca.common.trace.LogHelper;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfManagementStatus  implements SelfManagementStatusMXBean {
	
	private static final Logger log = LoggerFactory.getLogger(SelfManagementStatus.class);
    
    /** Index at which new history entries are inserted. */
    private static final int BEGIN             = 0;    

    private ThreadStatus status = null;

    /**
     * Status changes, most recent first. Copy-on-write, so a management client reads it while
     * the status changes.
     */
	private List<String> statusHistory 	= new CopyOnWriteArrayList<String>();
    
	private String entity = null;

	/**
	 * The constructor sets Starting directly, so the initial status never appears in the history.
	 */
	@ConstructorProperties({ })
	public SelfManagementStatus() {
        LogHelper.enter(log, "SelfManagementStatus()");
		status = ThreadStatus.Starting;

		LogHelper.exit(log, "SelfManagementStatus()");
	}

	
	public synchronized void setStatusAndLog(ThreadStatus status) {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "setStatusAndLog()", status.toString());
		}
		
		// If the new status equals the current one, no entry is added, so the history lists
		// transitions only.
		if( status != getStatus() ) {
			// The status is padded to 15 characters so entries line up. Inserting at index 0 keeps
			// the newest entry first.
			getStatusHistory().add(BEGIN, TimeStampedString.toString(String.format("%-15s", status.toString())));
			this.status = status;
		}
		
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "setStatusAndLog()" );
		}	
	}
	
	public synchronized void resetSelfManagement() {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "resetSelfManagement()");
		}
		
		// Like the constructor, this does not record Starting. A later setStatusAndLog(Starting)
		// therefore adds nothing.
		status = ThreadStatus.Starting;
		getStatusHistory().clear();
		
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "resetSelfManagement()" );
		}	
	}	
	
	
	@Override
	public String toString() {
		if (log.isTraceEnabled()) {
			LogHelper.enter(log, "toString()");
		}
		
		StringBuilder buf = new StringBuilder();
		
	    synchronized(this){
	        buf.append(Constants.GROUP_ALT2_SEPARATOR.val());
	        buf.append(Constants.GROUP_ALT2_NAME_PREPEND.val() + " SelfManagement Information");
	        buf.append(Constants.GROUP_ALT2_SEPARATOR.val());
	        
	        // A copy-on-write list iterates over a snapshot, so concurrent additions cannot break
	        // this loop.
	        for( String history: getStatusHistory() ) {
	        	buf.append(String.format("\n[ %s ]", history));
	        }

	        buf.append("\n");
	    }
	    
		if (log.isTraceEnabled()) {
			LogHelper.exit(log, "toString()");
		}
		
        return buf.toString();
	}



	public ThreadStatus getStatus() {
		return status;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter the recorded history.
	 */
	public List<String> getStatusHistory() {
		return statusHistory;
	}


	public String getEntity() {
		return entity;
	}

	public void setEntity( String entity) {
		this.entity = entity;
	}
}
