/*
 * Loads the cleaning plugin declared under "failure-recovery-plugins/clean-packages" in
 * framework/failurerecovery.xml, which is read from the metadata directory. Its clean method first
 * checks two boolean parameters, enabled and hasFailure. Only when both are true does it build the
 * child plugins found at childpluginsrelativepath and call clean on each one. Every child must
 * implement ICleaningPackagesPlugin, and any exception raised along the way is logged and rethrown
 * wrapped in a NIFException.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This plugin finds and executes all child plugins of type ICleaningPackagesPlugin.
 *  
 */
public class CleaningPackagesPlugin extends NIFPlugin {

    private static final String className = "CleaningPackagesPlugin";

    private static final String S_PARAM_CHILDPLUGINSRELATIVEPATH = "childpluginsrelativepath";

    private static final String S_PARAM_HASFAILURE = "hasFailure";

    private static final String S_PARAM_ENABLED = "enabled";

    /**
     * Several plugins may be created from the clean-packages section, but only the first entry of
     * the array is returned and any others are dropped.
     */
    public static CleaningPackagesPlugin getCleaningPackagesPlugin(InstallToolkitBridge itb) throws IOException,
            URISyntaxException, ParserConfigurationException, SAXException, IllegalAccessException, ClassNotFoundException, InstantiationException {
        Logr.methodEntry(className, "getCleaningPackagesPlugin");

        // Get the failurerecovery.xml file.
        FileSystemEntry fseFailureRecovery = new FileSystemEntry(NIFConstants.getMetadataDirectoryURI(itb), "framework/failurerecovery.xml", itb);
        SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseFailureRecovery);
        NIFPlugin[] anifp = createPlugins(sxp.getDocument(), "failure-recovery-plugins/clean-packages", itb);
        // This runs ahead of the cast on the return line, and that cast relies on every created
        // plugin being a CleaningPackagesPlugin.
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(CleaningPackagesPlugin.class, anifp);
        Logr.methodReturn(className, "getCleaningPackagesPlugin", anifp[0]);
        return (CleaningPackagesPlugin) anifp[0];
    }

    /**
     * Creates all listed ICleaningPackage child plugins and have them perform their respective clean actions.
     *  
     */
    public void clean() throws NIFException {
        Logr.methodEntry(className, "clean");
        // Boolean(String) gives true only for the text "true", ignoring case, so a missing value
        // or any other value counts as disabled and the method returns without touching the
        // children.
        if (!(new Boolean(getParamValue(S_PARAM_ENABLED)).booleanValue())) {
            Logr.debug("enabled = false.");
            return;
        }
        // Both flags must be true before any cleaning happens; with enabled "true" and hasFailure
        // "false" nothing runs.
        if (!(new Boolean(getParamValue(S_PARAM_HASFAILURE)).booleanValue())) {
            Logr.debug("hasFailure = false.");
            return;
        }
        try {
            // Children are resolved from a path taken relative to this plugin's definition file,
            // not from the metadata directory.
            NIFPlugin[] anifp = NIFPlugin.createChildPlugins(this, this.getParamValue(S_PARAM_CHILDPLUGINSRELATIVEPATH), this.getInstallToolkitBridge());
            NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(ICleaningPackagesPlugin.class, anifp);
            // Having no children is a normal no-op, not an error, so the method returns quietly.
            if ((anifp == null) || (anifp.length == 0)) {
                Logr.debug("CleaningPackagesPlugin = null or empty.");
                return;
            }
            // Children run in array order, and the first one that throws stops the rest, because
            // the exception goes straight to the catch below.
            for (NIFPlugin element : anifp) {
                ((ICleaningPackagesPlugin) element).clean();
            }
        } catch (Exception e) {
            // Every exception is caught here and wrapped in a new NIFException, including a
            // NIFException thrown by a child.
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        }
        Logr.methodExit(className, "clean");
    }

    /**
     * Required params:<br/>
     * <ul>
     * <li>childpluginsrelativepath - Relative path from this plugin definition xml file where to
     * find child plugins.</li>
     * <li>enabled - Flag used to determine whether or not rolling back is enabled.</li> 
     * <li>hasFailure - Flag used to determine whether or not there was a failure.</li> 
     * </ul>
     */
    protected String[] getRequiredParams() {
        return AS_REQUIRED_PARAMS;
    }

    /**
     * Optional params:<br/>
     * <ul>
     * <li>None. 
     * </ul>
     */
    protected String[] getOptionalParams() {
        return AS_OPTIONAL_PARAMS;
    }

    /**
     * All three parameters are required; clean reads each one by name.
     */
    private static final String[] AS_REQUIRED_PARAMS = new String[] { S_PARAM_CHILDPLUGINSRELATIVEPATH, S_PARAM_HASFAILURE, S_PARAM_ENABLED }; 

    private static final String[] AS_OPTIONAL_PARAMS = new String[] {  }; 

}
