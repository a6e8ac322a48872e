package com.hp.uca.common.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The JAXB class of the configuration tests, valid against xml/settings.xsd while count is at
 * most 10.
 */
@XmlRootElement(name = "settings")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "name", "count" })
public class Settings {

	public String name;

	public int count;

	/** Set when the instance comes from {@link Factory}. */
	@XmlTransient
	public boolean fromFactory;

	/** The object factory handed to the unmarshaller. */
	public static class Factory {
		public Settings createSettings() {
			Settings settings = new Settings();
			settings.fromFactory = true;
			return settings;
		}
	}

	/** The document of a name and a count. */
	public static String xml(String name, int count) {
		return "<settings><name>" + name + "</name><count>" + count + "</count></settings>";
	}
}
