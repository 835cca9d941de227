package com.drarenor.app.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the platform properties files from the classpath.
 */
public class DWPropertiesUtils {

	private static Log log = LogFactory.getLog(DWPropertiesUtils.class);

	/**
	 * Loads the named properties file from the classpath. A missing or unreadable file gives
	 * empty properties.
	 */
	public static Properties getPlatformProperties(String fileName) {
		Properties properties = new Properties();

		try(InputStream stream = DWPropertiesUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			if(stream == null) {
				log.warn("platform properties file not found -> " + fileName);
			} else {
				properties.load(stream);
			}
		} catch (IOException e) {
			log.error("load platform properties file failed -> " + fileName, e);
		}

		return properties;
	}
}
