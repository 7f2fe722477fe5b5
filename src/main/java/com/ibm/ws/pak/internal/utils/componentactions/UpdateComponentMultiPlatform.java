/*
 * Decides whether a component can be updated on the install root's platform: components that are
 * not native always qualify, and native ones qualify only when both their OS and their
 * architecture match the platform read from installroot.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.WebSphereOSArchUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UpdateComponentMultiPlatform extends UpdateComponentOnPlatform {

	protected boolean isPlatformPresent(String component) throws IOException {
		if (!isThisComponentNative(component)) {
			return true;
		} else {
			boolean result = false;

			String installLocation = getInstallLocation();

			try {
				// The && stops after an OS mismatch, so the platform is read a second time only
				// for the architecture check; each checked exception below becomes an IOException
				// carrying just its message.
				result = WebSphereOSArchUtils.getPlatform(
						installLocation, this.getInstallToolkitBridge()).matchOS(getComponentOS(component))
						&& WebSphereOSArchUtils.getPlatform(
								installLocation, this.getInstallToolkitBridge()).matchArch(
								getComponentArch(component));
			} catch (IOException e) {
				Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
				throw new IOException(e.getMessage());
			} catch (URISyntaxException e) {
				Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
				throw new IOException(e.getMessage());
			} catch (ParserConfigurationException e) {
				Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
				throw new IOException(e.getMessage());
			} catch (SAXException e) {
				Logr.warn(className, "isPlatformPresent", e.getMessage(), e);
				throw new IOException(e.getMessage());
			}

			return result;
		}

	}

	/**
	 * Gets the "installroot" value.
	 * 
	 * @return The value.
	 */
	private String getInstallLocation() {
		return getParamValue("installroot");
	}

	private final String className = "UpdateComponentMultiPlatform";
}
