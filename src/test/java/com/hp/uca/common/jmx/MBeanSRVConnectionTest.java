/*
 * Tests opening a JMX connection over RMI to a port read from a system property. It starts a real
 * registry and connector server on a free port, then points the property at that port. The finally
 * block removes the property and stops both servers.
 */
package com.hp.uca.common.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class MBeanSRVConnectionTest {

	@Test
	void connectsToTheServerOnThePortOfTheProperty() throws Exception {
		int port;
		// Binding to port 0 lets the system pick a free port, which is released at once so the
		// registry can use it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Registry registry = LocateRegistry.createRegistry(port);
		MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"), null, platform);
		server.start();
		// The port is handed over only through this system property.
		System.setProperty("com.hp.temip.temip_ws.jmxremote.port", String.valueOf(port));
		try {
			MBeanServerConnection connection = MBeanSRVConnection.ServerConnection();

			// The same default domain and MBean count show that the connection reached the
			// platform server.
			assertEquals(platform.getDefaultDomain(), connection.getDefaultDomain());
			assertEquals(platform.getMBeanCount(), connection.getMBeanCount());
		} finally {
			System.clearProperty("com.hp.temip.temip_ws.jmxremote.port");
			server.stop();
			UnicastRemoteObject.unexportObject(registry, true);
		}
		// buildString forms the name with a type key, whereas buildObjectname puts the bare
		// reference under name.
		assertEquals("uca_ebc:type=MainClassLoader", MBeanSRVConnection.buildString("uca_ebc", "MainClassLoader"));
	}
}
