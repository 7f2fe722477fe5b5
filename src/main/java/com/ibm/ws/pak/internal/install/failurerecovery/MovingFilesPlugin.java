package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The MovingFilesPlugin plugin is used to move the files to the location specified by 
 * parameter 'targetLocationURI'.
 * It can take a list of URIs to be moved.
 *
 */
public class MovingFilesPlugin extends NIFPlugin implements ICleaningPackagesPlugin {
	private static final String className = MovingFilesPlugin.class.getSimpleName();
	
	/**
	 * Parameter that indicates a list of URIs that point to the files 
	 * which need to be cleaned.
	 */
	private static final String S_PARAM_URISTOBECLEANED = "URIsToBeCleaned"; //$NON-NLS-1$
	
	/**
	 * The target location URI where the files being cleaned need to be moved to. 
	 */
	private static final String S_PARAM_TARGETLOCATIONURI = "targetLocationURI"; //$NON-NLS-1$

	/**
	 * Moves the existing files to the target location, creating it if needed.
	 * 
	 */
	public void clean() throws NIFException {
        // The target directory is created before any move so that every move has a destination. An
        // existing target is reused as it is.
        Logr.methodEntry(className, "clean"); //$NON-NLS-1$
		try {
			FileSystemEntry fseTarget = getTargetLocation();
			if(!fseTarget.exists()){
				fseTarget.mkdirs();
			}
			
			// Each URI is parsed inside the loop. A malformed one stops the loop with
			// URISyntaxException, and entries already moved stay at the target.
			String[] asURIsToBeCleaned = getListOfParamValues(S_PARAM_URISTOBECLEANED);
			for(String uri : asURIsToBeCleaned){
				FileSystemEntry fseThis = new FileSystemEntry(new URI(uri), getInstallToolkitBridge());
				// Entries that no longer exist are skipped, so running clean again after a partial
				// move only moves what is left.
				if(fseThis.exists()){
					Logr.debug("Move from : " + fseThis.getAbsolutePath() + " to : " + fseTarget.getAbsolutePath());
					// The moved entry keeps its own name and lands directly under the target URI.
					fseThis.moveTo(new FileSystemEntry(fseTarget.getURI(), fseThis.getEntryName(), getInstallToolkitBridge()));
				}
			}
		} catch (IOException e) {
			Logr.warn(className, "clean", e.getMessage(), e);
			// methodExit is logged only on success. Either failure is logged as a warning and
			// rethrown wrapped in NIFException.
			throw new NIFException(e, e);
		} catch (URISyntaxException e) {
	        Logr.warn(className, "clean", e.getMessage(), e);
			throw new NIFException(e, e);
		} 
     	Logr.methodExit(className, "clean");     //$NON-NLS-1$
	}

	@Override
	protected String[] getRequiredParams() {
		return AS_REQUIRED_PARAMS;
	}

	@Override
	protected String[] getOptionalParams() {
		return AS_OPTIONAL_PARAMS;
	}

	/**
	 * Both parameters must be supplied. This plugin has no optional parameters.
	 */
	private static final String[] AS_REQUIRED_PARAMS = new String[] {
	    S_PARAM_URISTOBECLEANED, S_PARAM_TARGETLOCATIONURI
	};
	private static final String[] AS_OPTIONAL_PARAMS = new String[] {};
	
	/**
	 * Get the target location for moving the files
	 * @return the entry for the target location URI
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private FileSystemEntry getTargetLocation() throws IOException, URISyntaxException{
		return new FileSystemEntry(new URI(this.getParamValue(S_PARAM_TARGETLOCATIONURI)), this.getInstallToolkitBridge());
	}

}
