package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.CollectionUtils;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class is the implementation of the plugin used to override the plugin parameter values.
 */
public class NIFPluginParamOverridePlugin extends NIFPlugin {
    /**
     * This method is responsible for bootstrapping the plugin parameter override plugins.
     * The file framework/pluginparamoverrides.xml is parsed and the plugin parameters
     * listed there will be considered for override from there on.
     * 
     * @throws IOException
     * @throws ParserConfigurationException 
     * @throws SAXException 
     * @throws URISyntaxException 
     * @throws ClassNotFoundException 
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     */
    public static void bootstrapPluginParamOverrides(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, URISyntaxException {
        Logr.methodEntry(className, "bootstrapPluginParamOverrides");

        // register the plugins that the framework will use to override plugin parameters
        registerPluginParamOverrides(itb);

        Logr.methodExit(className, "bootstrapPluginParamOverrides");
    }


    /**
     * This method is responsible for overriding the plugin parameters based on the stuff provided in 
     * the override database file.  If the overrides haven't been bootstrapped, then nothing happens.
     * 
     * @param sPluginID - the ID of the plugin
     * @param hashtableParams - the existing set of plugin parameters
     * @param sCallerCacheId - the caller cache id
     * 
     * @return Hashtable - the potentially modified hashtable
     */
    public static Hashtable overrideParamsIfInstructed(String sPluginID, Hashtable hashtableParams, String sCallerCacheId) {
        // if we don't have override mechanism set up, then don't bother doing anything here
        if (!havePluginParamOverridesBeenBootstrapped())
            return hashtableParams;

        // otherwise, loop across all of the known overrides
        Hashtable hashtableReturn = CollectionUtils.shallowCloneHashtable(hashtableParams);
        // Overrides are applied in file order on one working copy, so a later override of the same
        // name replaces an earlier one. An override marked noreplace loses to any entry already
        // present, including one set earlier in this loop.
        for (NIFPluginParamOverridePlugin element : m_anifppop) {
            // aim the various override processors at the cache where the overrides could be located
            element.setCallercacheid(sCallerCacheId);

            // check whether this particular override is in play...
            if (element.getParamValue(S_PLUGINID_PARAM).equals(sPluginID) && new Boolean(element.getParamValue(S_OVERRIDEENGAGED_PARAM)).booleanValue()) {
                // we do have a match...

                Vector vsValue = new Vector();
                // The name may be absent from the incoming table; docreate decides whether it is
                // added.
                String sParamToReplace = element.getParamValue(S_PARAMNAME_PARAM);
                String sReplacementValue = element.getParamValue(S_PARAMVALUE_PARAM);

                // at this point, the plugin ids align up to check whether this particular override will
                //     - replace current value
                //     - create net new override
                if (hashtableReturn.containsKey(sParamToReplace) || new Boolean(element.getParamValue(S_DOCREATE_PARAM)).booleanValue()) {
                    // noreplace only blocks an existing key. With docreate true and the key
                    // missing, the value is created even if noreplace is set. new Boolean(String)
                    // gives true only for "true" in any case, so any other value reads as false.
                    if (hashtableReturn.containsKey(sParamToReplace) && new Boolean(element.getParamValue(S_NOREPLACE_PARAM)).booleanValue()) {
                        // in this case,
                        //   - the key is already present
                        //   - the noreplace option has been set
                        // so don't do anything
                    } else {
                        // in this case, we'll either replace the existing value with the newly specified
                        // override value or, if the value doesn't exist yet and the "docreate" flag was
                        // set, create it

                        vsValue.add(sReplacementValue);
                        // Each override gets its own one-element Vector, so the stored value is a
                        // Vector holding the string, never the bare string.
                        hashtableReturn.put(sParamToReplace, vsValue);
                    }
                }
            }
        }
        // This is a shallow copy, so the caller's table keeps its own entries. Values of keys that
        // were not overridden are the same objects as in the input. When nothing is bootstrapped,
        // the input table itself is returned instead.
        return hashtableReturn;
    }

    /**
     * Accessor method for required parameters specification.
     * @return String[] the set of required param names
     */
    protected String[] getRequiredParams() {
        // docreate and overrideengaged are required, so every entry must state both flags.
        return AS_REQUIRED_PARAMS;
    }

    /**
     * Accessor method for optional parameters specification.
     * @return String[] the set of optional param names
     */
    protected String[] getOptionalParams() {
        // noreplace is the only optional flag; the override logic reads anything but "true" as
        // false.
        return AS_OPTIONAL_PARAMS;
    }


    /**
     * This method determines whether the plugin parameter overrides for the plugin
     * instances have been properly bootstrapped.
     * @return boolean - the bootstrap status as true or false
     */
    private static boolean havePluginParamOverridesBeenBootstrapped() {
        // Only null means "not bootstrapped"; a file with zero entries leaves an empty array and
        // counts as done.
        if (m_anifppop == null)
            return false;
        else
            return true;
    }


    /**
     * This method is responsible for registering the plugin parameter override(s).  
     * 
     * @throws IOException
     * @throws ParserConfigurationException 
     * @throws SAXException 
     * @throws URISyntaxException 
     * @throws ClassNotFoundException 
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     */
    private static void registerPluginParamOverrides(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, URISyntaxException {
        Logr.methodEntry(className, "registerPluginParamOverrides");

        // figure out whether or not we've been here before
        if (havePluginParamOverridesBeenBootstrapped())
            return;

        // locate framework/pluginparamoverrides.xml in the metadata directory
        FileSystemEntry fsePluginImplOverridesDB = new FileSystemEntry(NIFConstants.getMetadataDirectoryURI(itb), "framework/pluginparamoverrides.xml", itb);

        // initialize a simple XML parser instance using the framework/pluginparamoverrides.xml file
        SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fsePluginImplOverridesDB);

        // use the SimpleXMLParser to instantiate all of the required plugins that show up in the document
        NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(), "pluginparamoverrides/pluginparamoverride", itb);

        // run through an enforce since you can only have NIFPluginParamOverridePlugin instances in this document
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(NIFPluginParamOverridePlugin.class, anifp);

        // copy the plugins into the typed m_anifppop array
        m_anifppop = new NIFPluginParamOverridePlugin[anifp.length];
        // The casts rely on the enforce call above having rejected any plugin of another class.
        for (int i = 0; i < anifp.length; i++)
            m_anifppop[i] = (NIFPluginParamOverridePlugin) anifp[i];

        Logr.methodExit(className, "registerPluginParamOverrides");
    }


    /**
     * This method sets the caller cache id for internal access
     * @param cacheid
     */
    public void setCallercacheid(String cacheid) {
        this.m_sCallerCacheID = cacheid;
    }


    /**
     * This method gets the caller cache id
     * @return String - the caller cache id
     */
    public String getCallercacheid() {
        return m_sCallerCacheID;
    }


    /**
     * private instance attributes
     */
    private String m_sCallerCacheID = null;
    /**
     * Shared by all callers and set once. It stays null until registerPluginParamOverrides
     * completes, and overrideParamsIfInstructed does nothing until then.
     */
    private static NIFPluginParamOverridePlugin[] m_anifppop = null;

    /**
     * private constants
     */
    private static final String S_PLUGINID_PARAM = "pluginid";
    /**
     * These strings must match the parameter names used on each pluginparamoverride entry in the
     * XML file.
     */
    private static final String S_PARAMNAME_PARAM = "paramname";
    private static final String S_PARAMVALUE_PARAM = "paramvalue";
    private static final String S_OVERRIDEENGAGED_PARAM = "overrideengaged";
    private static final String S_DOCREATE_PARAM = "docreate";
    private static final String S_NOREPLACE_PARAM = "noreplace";

    /**
     * This array represents the parameters that may be specified as part of the plugin item in the pluginparamoverrides.xml file.
     */
    private static final String[] AS_REQUIRED_PARAMS = new String[] { S_PLUGINID_PARAM, S_PARAMNAME_PARAM, S_PARAMVALUE_PARAM, S_DOCREATE_PARAM, S_OVERRIDEENGAGED_PARAM };
    private static final String[] AS_OPTIONAL_PARAMS = new String[] {S_NOREPLACE_PARAM };


    /**
     * Class name for logging
     */
    private static final String className = "NIFPluginParamOverridePlugin";
}
