/*
 * Applies a list of maintenance packages one at a time, in the order given by a
 * semicolon-separated parameter of package URIs whose macros are resolved first. For each URI it
 * loads the maintenance.xml beneath it and builds the package's info plugin and product plugins.
 * It then picks the apply-satellite instruction, or apply-maintenance when that is absent,
 * publishes a progress event and runs the instruction. While a package runs, the local macro cache
 * under the selected-packages key holds that package's path, and any earlier value is put back
 * afterwards. A return code of 1 stops the loop, and otherwise the codes are merged by priority.
 */
package com.ibm.ws.pak.internal.install;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.UPDIConstants;
import com.ibm.ws.pak.internal.install.metadata.MaintenanceInfoPlugin;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.events.NIFUninstallPackageEvent;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.InstallToolkitBridgeMacroResolver;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class NIFInstallListOfPackagesPlugin extends NIFInstallPlugin {

	public void init() {		
		Logr.methodEntry( className , "init" );
		super.init();		
		Logr.methodExit( className, "init" );
	}

	/**
	 * Returns 0 without applying anything when the list is empty or the condition parameter is
	 * false. The loop stops once the merged code becomes 1, so with three URIs where the second
	 * returns 1, the third is never run.
	 */
	public int execute() throws NIFException{
		Logr.methodEntry( className, "execute" );
		String[] asURIs = getSortedMaintenancePackageURIsAsArray();
		if( ( asURIs == null ) || ( asURIs.length == 0 ) ) {
			Logr.debug( "URLs == null or URLs is empty." );
			return 0;
		}
		int nReturnCode = 0;
		if( !getCondition() ) {
			Logr.debug( "getCondition() =  false" );
			return nReturnCode;
		}
		for( int i = 0; ( nReturnCode != 1 ) && i < asURIs.length; i++ ){
			int nReturnCodeThis = executeThisPackage( asURIs[ i ], i, asURIs.length );
			nReturnCode = NIFConstants.getTheReturnCodeOfHigherPriority( nReturnCode, nReturnCodeThis );
		}
		Logr.methodReturn( className, "execute" , new Integer( nReturnCode ).toString() );
		return nReturnCode;
	}

	/**
	 * A missing or blank condition counts as true. Otherwise the raw value is parsed with
	 * Boolean's String constructor, which is true only for "true" in any letter case, so "yes" or
	 * " true" with spaces gives false.
	 */
	public boolean getCondition() {
		Logr.methodEntry( className, "getCondition" );
		String sCondition = getParamValue( S_PARAM_CONDITION );
		if( ( sCondition == null ) || ( sCondition.trim().equals( S_EMPTY ) ) ) {
			Logr.debug( "sCondition = null or empty." );
			Logr.methodReturn( className, "getCondition" , "true" );
			return true;
		}
		Logr.methodReturn( className, "getCondition" , new Boolean( getParamValue( S_PARAM_CONDITION ) ).toString() );
		return new Boolean( getParamValue( S_PARAM_CONDITION ) ).booleanValue();
	}

	/**
	 * Hook that runs after the package's plugins are created and before its apply instruction
	 * executes; it only logs entry here, so subclasses can override it.
	 */
	protected void performTasksBeforeApplyThisIfix(
			MaintenanceInfoPlugin mipInfoPlugin ) {
		Logr.methodEntry( className, "performTasksBeforeApplyThisIfix" );
	}

	/**
	 * Hook that runs only when the apply instruction did not return 1; it only logs entry here.
	 */
	protected void performTasksAfterApplyThisIfix(
			MaintenanceInfoPlugin mipInfoPlugin ) {
		Logr.methodEntry( className, "performTasksAfterApplyThisIfix" );
	}

	/**
	 * Splits the raw parameter on ";" and drops null or blank tokens. It resolves macros in each
	 * remaining token against the toolkit bridge and the plugin definition, then rejoins them with
	 * ";". It returns null only when the tokenizer returns null, and returns an empty string when
	 * no token survives.
	 */
	protected String getSortedMaintenancePackageURIs() {
		Logr.methodEntry( className, "getSortedMaintenancePackageURIs" );
		String sURIs = getParamValue( S_PARAM_SORTEDMAINTENANCEPACKAGEURIS );
		String[] asURIs = StringUtils.convertStringToTokenArray( sURIs , ";" );
		if( asURIs == null) {
			Logr.debug( "URLs == null." );
			Logr.methodReturn( className, "getSortedMaintenancePackageURIs", "null" );
			return null;
		}
		String sReturn = S_EMPTY;
		for ( String asURI : asURIs ) {
			if( ( asURI != null ) && ( asURI.trim().length() > 0 ) ) {
				sReturn = sReturn
				+ MacroResolver.resolveMacro( asURI, getInstallToolkitBridge(),
						getPluginDefinitionDocument() );
				sReturn = sReturn + ";";
			}
		}
		// Each kept token is followed by a separator, so the one after the last token is cut off
		// here, turning "A;B;" into "A;B".
		if( sReturn.endsWith( ";" ) ) {
			sReturn = sReturn.substring( 0, sReturn.length() - ";".length() );
		}
		Logr.methodReturn( className, "getSortedMaintenancePackageURIs", sReturn );
		return sReturn;
	}

	/**
	 * The resolved string is split again, so a macro whose value contains ";" becomes several
	 * URIs. A null or blank result is returned as null, which execute treats as an empty list.
	 */
	protected String[] getSortedMaintenancePackageURIsAsArray() {
		Logr.methodEntry( className, "getSortedMaintenancePackageURIsAsArray" );
		String sURIs = getSortedMaintenancePackageURIs();
		if( ( sURIs == null ) || ( sURIs.trim().length() == 0 )) {
			Logr.debug( "URLs is null or empty." );
			return null;
		}
		Logr.methodExit( className, "getSortedMaintenancePackageURIsAsArray" );
		return StringUtils.convertStringToTokenArray( sURIs, ";" );
	}

	protected String[] getRequiredParams() {
		return AS_REQUIRED_PARAMS;
	}

	protected String[] getOptionalParams() {
		return AS_OPTIONAL_PARAMS;
	}

	/**
	 * A package without maintenance.xml is skipped and returns 0. Each checked exception from
	 * parsing, plugin loading or URI syntax is logged as a warning and rethrown wrapped in
	 * NIFException.
	 */
	private int executeThisPackage( String sPackageURI, int nIndex, int nTotalNumberOfPackages ) throws NIFException {

		try {
			Logr.methodEntry( className, "executeThisPackage" );
			URI uriThisPackage = new URI( sPackageURI );
			Document document = getDocumentForThisURI( uriThisPackage );

			if( document == null ) {
				Logr.debug( "Document is null." );
				Logr.methodReturn( className, "executeThisPackage", new Integer( 0 ).toString() );
				return 0;
			}
			MaintenanceInfoPlugin mipInfoPlugin = instantiateInfoPluginForThisNIFPackage( document );
			NIFPlugin.createPlugins( document, UPDIConstants.S_SELECTED_PRODUCT_PLUGIN_PATH, getInstallToolkitBridge() );

			performTasksBeforeApplyThisIfix( mipInfoPlugin );

			/** Instantiate the apply-package instruction and execute it */
			NIFInstallPlugin nifip = NIFInstallPlugin.getInstallPluginFor( document, "install-package/apply-satellite", getInstallToolkitBridge() );
			// The apply-maintenance instruction is looked up only when the package has no
			// apply-satellite instruction.
			if( nifip == null ) {
				nifip = NIFInstallPlugin.getInstallPluginFor( document, "install-package/apply-maintenance", getInstallToolkitBridge() );
			}
			NIFPackageApplicationPlugin nifpap = ( NIFPackageApplicationPlugin )nifip;
			String sPathThisPackage = new FileSystemEntry( uriThisPackage, getInstallToolkitBridge() ).getAbsolutePathWithFlagment();
			// The current value under the key is saved first so it can be restored at the end.
			// This is needed because the next line points the key at this package's absolute path
			// while its instruction executes.
			String sOriginalCachedValue = InstallToolkitBridgeMacroResolver.getLocalCache( getSelectedPackagesKey() );
			InstallToolkitBridgeMacroResolver.setLocalCache( getSelectedPackagesKey(), sPathThisPackage);
			// The progress percentage comes from this package's position in the list. The
			// package's backup flag picks the uninstall message instead of the install one.
			publishNIFInstallPackageEvent( new FileSystemEntry( uriThisPackage, getInstallToolkitBridge() ).getEntryName(), nIndex, nTotalNumberOfPackages, nifpap.isBackupPackage() );
			int nReturnCode = 0;
			if ( nifip instanceof SatelliteApplicationPlugin){ 
				( (SatelliteApplicationPlugin)nifip ).setRunInStandaloneMode( true );
			}
			nReturnCode = nifip.execute();

			// The after-apply hook is skipped when the instruction returned 1, the same code that
			// stops the loop in execute.
			if( nReturnCode != 1 ) {
				performTasksAfterApplyThisIfix( mipInfoPlugin );
			}
			// The key is cleared and then set back only if it held a value before, so a key that
			// was empty before this package stays cleared.
			InstallToolkitBridgeMacroResolver.cleanLocalCache( getSelectedPackagesKey() );
			if( sOriginalCachedValue != null ) {
				InstallToolkitBridgeMacroResolver.setLocalCache( getSelectedPackagesKey(), sOriginalCachedValue );
			}
			Logr.methodReturn( className, "executeThisPackage" , new Integer( nReturnCode ).toString() );
			return nReturnCode;
		} catch( IllegalAccessException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		} catch( ParserConfigurationException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		} catch( IOException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		} catch( ClassNotFoundException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		} catch( InstantiationException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		} catch( SAXException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		} catch( URISyntaxException e ) {
			Logr.warn( className, "executeThisPackage", e.getMessage(), e );
			throw new NIFException( e, e );
		}
	}

	/**
	 * The key comes from the optional parameter, and the default key is used when the parameter is
	 * null or exactly empty. The value is not trimmed, so a key made only of spaces is used as
	 * given.
	 */
	private String getSelectedPackagesKey() {
		Logr.methodEntry( className, "getSelectedPackagesKey" );
		String sKey = getParamValue( S_PARAM_SELECTEDMAINTENANCEPACKAGESKEY );
		if( ( sKey == null ) || ( sKey.equals( S_EMPTY ) ) ) {
			sKey = S_DEFAULT_SELECTEDMAINTENANCEPACKAGESKEY;
		}
		Logr.methodReturn( className, "getSelectedPackagesKey", sKey );
		return sKey;
	}

	/**
	 * maintenance.xml is resolved relative to the package URI. The method returns null when the
	 * file is absent rather than throwing, and it returns the parsed DOM otherwise.
	 */
	private Document getDocumentForThisURI( URI uriPath ) throws IOException, ParserConfigurationException, SAXException {
		Logr.methodEntry( className, "getDocumentForThisURI" );

		FileSystemEntry fseIfix = new FileSystemEntry( uriPath, "maintenance.xml", getInstallToolkitBridge() );
		if( !( fseIfix.exists() ) ) {
			Logr.debug( "File does not exist :" + fseIfix.getAbsolutePath() );
			return null;
		}
		Logr.methodExit( className, "getDocumentForThisURI" );
		return XMLUtils.getSimpleXMLParserFromFileSystemEntry( fseIfix ).getDocument();
	}

	private MaintenanceInfoPlugin instantiateInfoPluginForThisNIFPackage( Document documentNIFPackage ) throws ClassNotFoundException, IllegalAccessException, InstantiationException, IOException, ParserConfigurationException, SAXException {
		Logr.methodEntry( className, "instantiateInfoPluginForThisNIFPackage" );
		return MaintenanceInfoPlugin.getMaintenanceInfoPlugin( documentNIFPackage, getInstallToolkitBridge() );
	}

	private void publishNIFInstallPackageEvent( String sName , int nIndex, int nTotal, boolean fIsUninstall) {
		Logr.methodEntry( className, "publishNIFInstallPackageEvent" );
		String sMessage = PakCoreMessages.PAK_CORE_INSATLLNIFPACKAGE_APPLY_MODE_INSTALL;
		if (fIsUninstall) {
			sMessage = PakCoreMessages.PAK_CORE_INSATLLNIFPACKAGE_APPLY_MODE_UNINSTALL;
		}
		// The percentage uses integer division: with 3 packages, index 0 gives 100/3 = 33 and
		// index 2 gives 300/3 = 100. The same event type carries both the install and the
		// uninstall message.
		NIFUninstallPackageEvent nifpbpe = new NIFUninstallPackageEvent( sMessage, ( ( ( nIndex + 1 ) * 100 ) / nTotal ) );
		NIFEventMulticaster.instance().publishEvent( nifpbpe );
		Logr.methodExit( className, "publishNIFInstallPackageEvent" );
	}


	/**
	 * The parameter names that getParamValue looks up, grouped below into the required and
	 * optional lists that the two getters return.
	 */
	private static String S_PARAM_SORTEDMAINTENANCEPACKAGEURIS = "sortedMaintenancePackageURIs";
	private static String S_PARAM_CONDITION = "condition";
	private static String S_PARAM_SELECTEDMAINTENANCEPACKAGESKEY = "selectedmaintenancepackageskey";	
	private static final String[] AS_REQUIRED_PARAMS = new String[] { S_PARAM_SORTEDMAINTENANCEPACKAGEURIS };
	private static final String[] AS_OPTIONAL_PARAMS = new String[] { S_PARAM_CONDITION, S_PARAM_SELECTEDMAINTENANCEPACKAGESKEY };
	private static String S_EMPTY = "";
	/**
	 * The macro cache key that is used when no selected-packages key parameter is given.
	 */
	private static final String S_DEFAULT_SELECTEDMAINTENANCEPACKAGESKEY = "wsglobalinstallconstantsProductBean.selectedMaintenancePackages";
	private static final String className = "NIFInstallListOfPackagesPlugin";
}
