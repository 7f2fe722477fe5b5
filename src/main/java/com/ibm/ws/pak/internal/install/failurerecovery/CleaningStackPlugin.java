/*
 * Acts as a child cleaning plugin that strikes maintenance names out of the shared NIFStack
 * record. When the stack is not already open, it is opened from the backup repository URI. Each
 * listed name is then removed and the stack is committed once at the end. The four checked
 * exceptions the work can throw are logged and rethrown as NIFException.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This plugin will remove all passed maintenance names from NIFStack's
 * installed-maintenances element.
 *  
 */
public class CleaningStackPlugin extends NIFPlugin implements ICleaningPackagesPlugin {

    private static final String className = "CleaningStackPlugin";

    private static final String S_PARAM_BACKUPREPOSITORYURI = "backupRepositoryUri";

    private static final String S_PARAM_MAINTENANCENAMESOFPACKAGESTOBECLEANED = "maintenanceNamesOfPackagesToBeCleaned";

    /**
     * Opens NIFStack and removes all passed maintenances from the
     * installed-maintenances element.
     * 
     * @throws NIFException
     */
    public void clean() throws NIFException {
        Logr.methodEntry(className, "clean");
        try {
            // NIFStack is static, shared state. If another component already opened it, that open
            // stack is reused and backupRepositoryUri is not consulted.
            if (!NIFStack.isOpen()) {
                NIFStack.open(new FileSystemEntry(new URI(getParamValue(S_PARAM_BACKUPREPOSITORYURI)), getInstallToolkitBridge()), getInstallToolkitBridge());
            }
                String[] asMaintenanceNames = getListOfParamValues(S_PARAM_MAINTENANCENAMESOFPACKAGESTOBECLEANED);
                // When the list is null, the method returns before commit, so nothing is written
                // to the stack.
                if (asMaintenanceNames == null) {
                    Logr.debug("No maintenance to be cleaned.");
                    return;
                }
                // Names are removed one at a time and written only by the single commit after the
                // loop. If a removal throws, commit is skipped and none of the removals are saved
                // by this call.
                for (String asMaintenanceName : asMaintenanceNames) {
                    Logr.debug("Removing maintenance from NIFStack.xml : " + asMaintenanceName);
                    NIFStack.remove(asMaintenanceName);
                }
                NIFStack.commit();
        } catch (SAXException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (IOException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (ParserConfigurationException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (URISyntaxException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        }
        Logr.methodExit(className, "clean");
    }

    /**
     * Required params:<br/>
     * <ul>
     * <li>backupRepositoryUri - The path to where the backup repository is located.</li>
     * <li>maintenanceNamesOfPackagesToBeCleaned - A list of maintenance names.</li>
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
     * Both parameters are required: the URI is needed only when the stack is not yet open, and the
     * name list always.
     */
    private static final String[] AS_REQUIRED_PARAMS = new String[] { S_PARAM_BACKUPREPOSITORYURI, S_PARAM_MAINTENANCENAMESOFPACKAGESTOBECLEANED }; 

    private static final String[] AS_OPTIONAL_PARAMS = new String[] {  }; 

}
