/*
 * Opens a client connection to a JMX server over RMI on the local host. The port comes from a
 * system property, or from a default when it is unset. Also joins a path and a reference into a
 * "path:type=reference" object name string.
 */
package com.hp.uca.common.jmx;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Establish an MBeanServerConnection between the AS
 * 
 * MBeanSRVConnection class
 * 
 **/
@Deprecated
public class MBeanSRVConnection {
	private static final Logger logger = LoggerFactory.getLogger(MBeanSRVConnection.class);
	private static final String COM_HP_TEMIP_TEMIP_WS_JMXREMOTE_PORT = "com.hp.temip.temip_ws.jmxremote.port";
	private static final String jmxUrlStringBegin = "service:jmx:rmi:///jndi/rmi://:";
	private static final String jmxUrlStringEnd = "/jmxrmi";
	private static final String defaultPort = "9999"; 

	public MBeanSRVConnection() {

	}

	/**
	 * For example, ("uca_ebc", "MainClassLoader") gives "uca_ebc:type=MainClassLoader". No quoting
	 * is applied.
	 */
	public static String buildString(String jmxPath, String jmxReference) {
		return (jmxPath + ":type=" + jmxReference);

	}

	public static MBeanServerConnection ServerConnection() throws MalformedObjectNameException, MalformedURLException, IOException {
		if (logger.isTraceEnabled()) {
			logger.debug("ServerConnection(): Enter");
		}
		MBeanServerConnection mbsc;
		JMXConnector connector = null;
		String port = System.getProperty(COM_HP_TEMIP_TEMIP_WS_JMXREMOTE_PORT);
		if (port == null)
			port = defaultPort;

		// Instantiate a Connector from the JMXConnectorServer Stub and
		// connect the Connector
		JMXServiceURL jmxUrl = new JMXServiceURL(jmxUrlStringBegin + port + jmxUrlStringEnd);

		logger.info("Contacting server at: " + jmxUrl.toString());
		// A null environment uses the connector defaults. Only the server connection obtained from
		// the connector is returned.
		connector = JMXConnectorFactory.connect(jmxUrl, null);

		mbsc = connector.getMBeanServerConnection();
		
		if (logger.isTraceEnabled()) {
			logger.debug("ServerConnection(): Exit");
		}
		return mbsc;

	}
}
