/*
 * Management view of a thread's current status and change history, with a reset and an entity
 * label.
 */
package com.hp.uca.common.selfmanagement;

import com.hp.uca.common.thread.ThreadStatus;

import java.util.List;

public interface SelfManagementStatusMXBean {

	public ThreadStatus getStatus();
	public List<String>	getStatusHistory();
	public String getEntity();
	public void setEntity(String entity) ;
    public void resetSelfManagement();
}
