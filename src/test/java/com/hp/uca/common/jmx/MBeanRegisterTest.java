/*
 * Tests naming MBeans, registering and unregistering them on the platform server, and sending an
 * attribute change notification to a listener. The registration test uses its own uca_test domain,
 * so its name cannot clash with the MBeans that other tests register.
 */
package com.hp.uca.common.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hp.uca.common.jmx.exception.UcaMXBeanException;
import com.hp.uca.common.retry.RetryMechanism;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MBeanRegisterTest {

	private static final Logger log = LoggerFactory.getLogger(MBeanRegisterTest.class);

	@Test
	void buildsNamesFromRootTypeSideAndName() throws Exception {
		// The keys come out in the order type, side, name, after the root domain.
		assertEquals(new ObjectName("uca:type=T,side=S,name=N"), MBeanRegister.buildObjectname(log, "uca", "T", "S", "N"));
		// A null type and a null side are left out of the name entirely.
		assertEquals(new ObjectName("uca_ebc:name=MainClassLoader"), MBeanRegister.buildObjectname(log,
				JMXPath.uca_ebc.toString(), null, null, JMXReference.MainClassLoader.toString()));
		// A null root is refused with the project's MXBean exception.
		assertThrows(UcaMXBeanException.class, () -> MBeanRegister.buildObjectname(log, null, "T", null, "N"));
		// With type, side and name all null, no key is left, and the call must fail.
		assertThrows(UcaMXBeanException.class, () -> MBeanRegister.buildObjectname(log, "uca", null, null, null));
	}

	@Test
	void aSecondRegistrationReplacesTheFirstAndAnUnknownNameCannotBeUnregistered() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = MBeanRegister.buildObjectname(log, "uca_test", "Retry", null, "register");

		MBeanRegister.registerObject(log, new RetryMechanism(100), name);
		// Registering under a name already in use replaces the first MBean instead of failing.
		MBeanRegister.registerObject(log, new RetryMechanism(200), name);
		// The FirstPeriod attribute reads 200, which shows that the second RetryMechanism is the
		// one now registered.
		assertEquals(200L, server.getAttribute(name, "FirstPeriod"));

		MBeanRegister.unregisterObject(server, log, name);
		assertFalse(server.isRegistered(name));
		// A second unregister of the same name throws rather than being ignored.
		assertThrows(UcaMXBeanException.class, () -> MBeanRegister.unregisterObject(server, log, name));
	}

	@Test
	void notificationReachesTheListener() {
		JmxConnector connector = new JmxConnector();
		List<Notification> received = new ArrayList<>();
		// A null filter and a null handback mean that every notification reaches this listener.
		connector.addNotificationListener((notification, handback) -> received.add(notification), null, null);

		connector.sendNotification("period changed", "FirstPeriod", "long", 100L, 200L);

		AttributeChangeNotification notification = (AttributeChangeNotification) received.get(0);
		assertEquals("period changed", notification.getMessage());
		assertEquals("FirstPeriod", notification.getAttributeName());
		assertEquals(200L, notification.getNewValue());
		// A new connector gives its first notification the sequence number 2.
		assertEquals(2, notification.getSequenceNumber());
		// The declared notification info lists the attribute change type first, matching what was
		// sent.
		assertEquals(AttributeChangeNotification.ATTRIBUTE_CHANGE, connector.getNotificationInfo()[0].getNotifTypes()[0]);
	}
}
