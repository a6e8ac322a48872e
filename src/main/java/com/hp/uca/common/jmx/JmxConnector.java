/*
 * Sends JMX attribute-change notifications, each stamped with the next sequence number and the
 * current time. getNotificationInfo advertises that one notification type to JMX clients.
 * Listeners registered through the inherited support receive each notification.
 */
package com.hp.uca.common.jmx;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class JmxConnector extends NotificationBroadcasterSupport{
	/** counter for type unique sequence number */
	private long sequenceNumber = 1;
	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {
		String[] types = new String[] {AttributeChangeNotification.ATTRIBUTE_CHANGE};
		String name = AttributeChangeNotification.class.getName();
		String description = "An attribute of this MBean has changed";
		MBeanNotificationInfo info =
		new MBeanNotificationInfo(types, name, description);
		return new MBeanNotificationInfo[] {info};
		} /**
		* @return next sequence number
		*/
	private long getUniqueSequenceNumber() {
		return ++sequenceNumber;
	}
	
	public void sendNotification(String msg, String attributeName, String attributeType, Object oldValue, Object newValue) {
		// The notification source is this broadcaster, and the old and new values pass through as
		// given.
		Notification n = new AttributeChangeNotification(this, 
				getUniqueSequenceNumber(), 
				System.currentTimeMillis(),
				msg,
				attributeName,
				attributeType,
				oldValue,
				newValue);
		sendNotification(n);
	}
	
}
