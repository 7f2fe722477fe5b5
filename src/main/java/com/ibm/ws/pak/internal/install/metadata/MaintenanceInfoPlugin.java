package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Provides methods for extracting information from Maintenance Package
 *   install plugin objects.
 */
public class MaintenanceInfoPlugin extends NIFPlugin
{
	/**
	 * Entry point for obtaining a MaintenanceInfoPlugin object from a DOM representation 
	 *   of a Maintenance Package Installation Plugin metadata XML file.
	 * @param disnif a DOM object containing the Maintenance Package Installation Plugin metadata XML document.
	 * @param itbMain the InstallToolkitBridge object for this Maintenance Package session.
	 * @return a MaintenanceInfoPlugin object.
	 * @exception java.lang.ClassNotFoundException the build failed to load a declared Plugin class
	 * @exception IOException an I/O exception occured
	 * @exception java.lang.IllegalAccessException the build failed to load a declared Plugin class
	 * @exception java.lang.InstantiationException the build failed to instantiate an object of a declared Plugin type
	 * @exception javax.xml.parsers.ParserConfigurationException a problem was encountered parsing an XML file
	 * @exception org.xml.sax.SAXException a problem was encountered parsing an XML file
	 */
	public static MaintenanceInfoPlugin getMaintenanceInfoPlugin(Document disnif, InstallToolkitBridge itbMain)
	        throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, 
	               ParserConfigurationException, SAXException
	{
		Logr.methodEntry(className, "getMaintenanceInfoPlugin");
		
		String sExpression = "install-package/information";
		NIFPlugin[] anifp = NIFPlugin.createPlugins(disnif, sExpression, itbMain);
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(MaintenanceInfoPlugin.class, anifp);
		
		// Only the first plugin found under install-package/information is used; any others are
		// ignored. The cast relies on the assignability check just above.
		MaintenanceInfoPlugin mipThis = (MaintenanceInfoPlugin) anifp[0];
		// When the enablingpacksrelativepluginpath param is missing or blank,
		// initEnablingPackInfoPlugins returns without assigning m_aepipEnablingPackages.
		// getEnablingPackInfoPlugins then returns null, not an empty array.
		mipThis.initEnablingPackInfoPlugins();
		
		Logr.methodExit(className, "getMaintenanceInfoPlugin");
		
		return mipThis;
	}

	/**
	 * Get the maintenance package name.
	 * @return the maintenance package name.
	 */
	public String getName()
	{
		return this.getParamValue(S_NAME_PARAM);
	}
	
	public String getPakversion(){
		return this.getParamValue(S_PAKVERSION_PARAM);
	}
	
	public String getPayloadid(){
		return this.getParamValue(S_PAYLOADID_PARAM);
	}
	
	public String getMslFileLocation(){
		return this.getParamValue(S_MSL_FILE_LOCATION_PARAM);
	}
	
	/**
	 * Get the maintenance package isofficialfix value.
	 * @return the maintenance package isofficialfix value.
	 */
	public String getIsofficialfix()
	{
		String s = this.getParamValue(S_ISOFFICIAL_FIX_PARAM);
		if(s != null){
			// Surrounding whitespace is removed, so callers comparing against "true" are not
			// thrown by padding in the XML.
			s=s.trim();
		}
		return s;
	}
	
	/**
	 * Get the maintenance package hasProfileUpdates value.
	 * @return the maintenance package hasProfileUpdates value.
	 */
	public String getHasProfileUpdates()
	{
		return this.getParamValue(S_HASPROFILEUPDATES_PARAM);
	}

    /**
     * Get the maintenance package autouninstallable value.
     * @return the maintenance package autouninstallable value.
     */
    public String getAutouninstallable()
    {
        return this.getParamValue(S_AUTO_UNINSTALLABLE_PARAM);
    }

    /**
     * Get the maintenance package uninstallablebyupdi value.
     * @return the maintenance package uninstallablebyupdi value.
     */
    public String getUninstallableByUPDITag()
    {
    	String sUninstallableByUPDITag = this.getParamValue(S_UNINSTALLABLEBYUPDI_PARAM);
    	
    	//If the tag doesn't exist then default to TRUE
    	if ( sUninstallableByUPDITag == null)
    		return Boolean.TRUE.toString();//aka true

        // new Boolean(String) is true only for "true" in any letter case. "yes" or "1" become
        // "false". A present but blank tag also gives "false", because only null gets the true
        // default here.
        return (new Boolean(sUninstallableByUPDITag)).toString();
    }

    /**
     * Get the value for whether the JDK needs to be copied.
     * @return the value for whether the JDK needs to be copied.
     */
    public String getIscopyjdkrequired()
    {
        return this.getParamValue(S_ISCOPYJDKREQUIRED_PARAM);
    }

    /**
     * Get the maintenance package information for the current locale obtained
     *  from the info[_lang_CC] parameter.
     * @return the maintenance package information for the current locale.
     */
    public String getInfo()
    {
        // The lookup order is info_<lang>_<COUNTRY>, then info_<lang>, then info_en_US. For a
        // de_DE default locale that is info_de_DE, then info_de, then info_en_US. If the locale
        // has no country, the first key ends in "_", and the lookup falls through to the
        // language-only key.
        String sLocaleCurrent = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        String sInfo = this.getParamValue(S_INFO_PARAM + "_" + sLocaleCurrent);
        if (sInfo != null)
            return sInfo;

        sLocaleCurrent = Locale.getDefault().getLanguage();
        sInfo = this.getParamValue(S_INFO_PARAM + "_" + sLocaleCurrent);
        if (sInfo != null)
            return sInfo;

        // info_en_US is in AS_REQUIRED_PARAMS, which is why it serves as the final fallback.
        return this.getParamValue(S_INFO_DEFAULT_LOCALE_PARAM);
    }

	public String getIsbackuppackage()
	{
		return this.getParamValue(S_ISBACKUP_PACKAGE_PARAM);
	}
	
	/**
	 * a convenience method
	 * @return a boolean representation of getIsbackuppackage
	 */
	public boolean isBackupPackage(){
		// A missing param gives false. Only "true" in any letter case gives true.
		return new Boolean(this.getParamValue(S_ISBACKUP_PACKAGE_PARAM)).booleanValue();
	}

    /**
	 * Get a string containing <i>all</i> the APAR numbers for this maintenance
	 *   package, delimited by semi-colons.
	 * @return A string containing a list (the one and only) of APARs contained in this
	 *   maintenance package, delimited by semi-colons.
	 */
	public String getApars()
	{
	    String sApars = this.getParamValue(S_APARS_PARAM);
	    // If the apars param expands to nothing, the package name is used as the APAR list.
	    // getListOfAparsContained then expands that name instead.
	    Vector vsApars = this.getExpandedParams(sApars);
	    
	    if (vsApars.isEmpty())
	        sApars = this.getName();
	    
	    return sApars;
	}

	public Vector getListOfAparsContained()
	{
		return this.getExpandedParams(getApars());
	}

    /**
     * Get the URI to where the embedded satellites directory exists.
     * @return the URI to where the embedded satellites directory exists.
     */
    public String getEmbeddedsatelitesdirurl()
    {
    	return this.getParamValue(S_EMBEDDEDSATELLITESDIRURI);
    }

    /**
     * Returns the auto-uninstallable tag value.  If the uninstallable by UPDI tag 
     * value is false, then it returns false.
     * 
     * @return whether the package is auto-uninstallable
     */
    public boolean isAutoUninstallable()
    {
    	// A false uninstallablebyupdi overrides autouninstallable. A missing uninstallablebyupdi
    	// counts as true, so autouninstallable alone decides.
    	if(!new Boolean(getUninstallableByUPDITag()).booleanValue())
    	{
    		return false;	
    	}
    	
    	String sIsAutoUninstallable = this.getParamValue(S_AUTO_UNINSTALLABLE_PARAM);
		return new Boolean(sIsAutoUninstallable).booleanValue();
    }

    /**
     * Return the package's builddate.
     * 
     * @return The build date
     */
    public String getBuildDate()
    {
    	return this.getParamValue(S_BUILDDATE_PARAM);
    }

	/**
	 * Get the list of other maintenance packages that are superceded by installing this one.
	 * @return The list of other maintenance packages that are superceded by installing this one,
	 *  delimited by semi-colons.
	 */
	public String getSupercededMaintenancePackages()
	{
		// Commas, tabs, colons, semicolons and spaces are all treated as separators and returned
		// as ";".
		return StringUtils.replaceSeparators(this.getParamValue(S_SUPERCEDES_PARAM), ",\t:; ", ";");
	}
	
	/**
	 * Get the list of other maintenance packages that are superceded by installing this one.
	 * @return The list of other maintenance packages that are superceded by installing this one.
	 */
	public Vector getListOfSupercededMaintenancePackages()
	{
		String s=getSupercededMaintenancePackages();
		// A blank result gives an empty Vector rather than a single empty entry.
		if((s!=null)&&(s.trim().length()!=0)){
			StringTokenizer st=new StringTokenizer(s,";");
			Vector<String> vsReturn = new Vector<String>();
			while(st.hasMoreTokens()){
				vsReturn.add(st.nextToken().trim());
			}
			return vsReturn;
		}else{
			return new Vector();
		}
	}

	/**
	 * Get the list of APARs that are superceded by installing this maintenance package.
	 * @return The list of APARs that are superceded by installing this maintenance package,
	 *  delimited by semi-colons.
	 */
	public String getSupercededApars()
	{
	    // Try supercededApars first, then get it from supercedesapars if there's nothing there.
	    String sResult = this.getParamValue(S_SUPERCEDEDAPARS_PARAM);
	    // getSupercededApars prefers supercededApars, while getSupercedesapars prefers
	    // supercedesapars. They return different results only when both params are set.
	    if (sResult == null)
	        sResult = this.getParamValue(S_SUPERCEDESAPARS_PARAM);
	    return StringUtils.replaceSeparators(sResult, ",\t:; ", ";");
	}
	
	/**
     * Get the list of APARs that are superceded by installing this maintenance package.
     * @return The list of APARs that are superceded by installing this maintenance package,
     *  delimited by semi-colons.
     */
    public String getSupercedesapars()
    {
        // Try supercedesapars first, then get it from supercededApars if there's nothing there.
        String sResult = this.getParamValue(S_SUPERCEDESAPARS_PARAM);
        if (sResult == null) 
            sResult = this.getParamValue(S_SUPERCEDEDAPARS_PARAM);
        return StringUtils.replaceSeparators(sResult, ",\t:; ", ";");
    }    

	/**
     * Get the list of MPs that are superceded by installing this maintenance package.
     * @return The list of MPs that are superceded by installing this maintenance package,
     *  delimited by semi-colons.
     */
    public String getSupercedes()
    {
        return StringUtils.replaceSeparators(this.getParamValue(S_SUPERCEDES_PARAM), ",\t:; ", ";");
    }    

    /**
	 * Get the list of APARs that are superceded by installing this maintenance package
	 *   (as a Vector of Strings).
	 * @return The list of APARs that are superceded by installing this maintenance package.
	 */
	public Vector getListOfSupercededApars()
	{
	    // This follows the same precedence as getSupercedesapars, not getSupercededApars.
	    String s = this.getParamValue(S_SUPERCEDESAPARS_PARAM);
	    if (s == null)
	        s = this.getParamValue(S_SUPERCEDEDAPARS_PARAM);
	    // With neither param present, the result is an empty Vector, not a list holding "NA" as
	    // the target id lists give.
	    if (s == null) return new Vector();
	    
		s = StringUtils.replaceSeparators(s, ",\t:; ", ";");
	
		// StringTokenizer skips empty tokens, so adjacent separators yield no empty entries. A
		// token made only of whitespace does yield "" after the trim.
		StringTokenizer st = new StringTokenizer(s, ";");
		Vector vsReturn = new Vector();
		while (st.hasMoreTokens())
			vsReturn.add(st.nextToken().trim());

		return vsReturn;
	}

    /**
     * Get the list targetproductids that are valid for installing this maintenance package.
     * There will always be at least one item in the list; if no targetproductids param is present
     * then we add 'NA' to the returned list.
     * @return A Vector of 0:N products that are valid for installation of this maintenance package.
     */
    public Vector getListOfTargetproductids()
    {
        Vector vsListOfTargetproductids = getParamListAsStringVector(S_TARGETPRODUCTIDS_PARAM);
        if (vsListOfTargetproductids == null)
            vsListOfTargetproductids = new Vector();
        // The list always has at least one entry. It is split on ";" only, so commas or spaces
        // stay inside a token.
        if (vsListOfTargetproductids.size() == 0)
            vsListOfTargetproductids.add("NA");
        return vsListOfTargetproductids;
    }

    /**
     * Get the list targetsubproductids that are valid for installing this maintenance package.
     * There will always be at least one item in the list; if no targetsubproductids param is present
     * then we add 'NA' to the returned list.
     * @return A Vector of 0:N sub-products that are valid for installation of this maintenance package.
     */
    public Vector getListOfTargetsubproductids()
    {
        Vector vsListOfTargetsubproductids = getParamListAsStringVector(S_TARGETSUBPRODUCTIDS_PARAM);
        if (vsListOfTargetsubproductids == null)
            vsListOfTargetsubproductids = new Vector();
        // The same rules apply as for target product ids: split on ";" only, with "NA" when
        // nothing is found.
        if (vsListOfTargetsubproductids.size() == 0)
            vsListOfTargetsubproductids.add("NA");
        return vsListOfTargetsubproductids;
    }

    /**
     * Get the list of products that are valid for installing this maintenance package.
     * @return A delimited list of 0:N products that are valid for installation of 
     *          this maintenance package.  If no targetproductids param then 'NA' is 
     *          returned.
     */
    public String getTargetproductids()
    {
        String sTargetproductids = this.getParamValue(S_TARGETPRODUCTIDS_PARAM);
        // Only null or exactly "" becomes "NA". A whitespace-only value is returned as is, unlike
        // getProducttype, which trims before testing.
        if (sTargetproductids == null || sTargetproductids.equals(""))
            sTargetproductids = "NA";
        return sTargetproductids;
    }

    /**
     * Get the list of sub-products that are valid for installing this maintenance package.
     * @return A delimited list of 0:N sub-products that are valid for installation of 
     *          this maintenance package.  If no targetsubproductids param then 'NA' is 
     *          returned.
     */
    public String getTargetsubproductids()
    {
        String sTargetproductids = this.getParamValue(S_TARGETSUBPRODUCTIDS_PARAM);
        if (sTargetproductids == null || sTargetproductids.equals(""))
            sTargetproductids = "NA";
        return sTargetproductids;
    }

	public void setUninstallableByUPDI(boolean fUninstallableByUPDI){
        // The value is stored as "true" or "false", so getUninstallableByUPDITag reads back
        // exactly what was set.
        setPluginParam( S_UNINSTALLABLEBYUPDI_PARAM, new String[]{new Boolean(fUninstallableByUPDI).toString()});
	}
	
	/**
	 * @return String representing the required space for the root where the mp is going to be installed.
	 */
	public String getInstallrootspacerequired( ){
	return this.getParamValue(S_INSTALLROOTSPACEREQUIRED_PARAM);
	}

	/**
	 * @return String representing the required space for the temp root where the mp is going to be installed.
	 */
	public String getTemprootspacerequired( ){
	return this.getParamValue(S_TEMPROOTSPACEREQUIRED_PARAM);
	}

	/**
	 * @return String representing the satellites info to use to uninstall the mp.
	 */
	public String getSatellites(){
		return this.getParamValue(S_SATELLITES_PARAM);
	}
	
	/**
	 * @return String representing the root path of the satellite info to use to uninstall the mp.
	 */
	public String getSatellitesrootpath(){
		return this.getParamValue(S_SATELLITESROOTPATH_PARAM);
	}
	
	public String getInstallroot(){
	    return this.getParamValue(S_INSTALLROOT);
	}

	/**
	 * @return String representing the required version of WAS
	 */
	public String getRequiredWASVersion(){
		return getParamValue(S_REQUIRED_WAS_VERSION);
	}
	/**
	 * @return producttype string, "NA" if null or blank.
	 */
    public String getProducttype() {
        // A blank or whitespace-only value becomes "NA", so callers never see null.
        String sProducttype = getParamValue(S_PRODUCTTYPE_PARAM);
        if (sProducttype == null || sProducttype.trim().equals(""))
            sProducttype="NA";
        return sProducttype;
    }
    
    /**
     * @return String representing whether the mp was installed as maintenance or primary install.
     */
    public String getWasinstalledasmaintenance(){
    	String sWasinstalledasmaintenance = getParamValue(S_WASINSTALLEDASMAINTENANCE);
    	
    	//When S_WASINSTALLEDASMAINTENANCE is null or empty default to true.
    	if (sWasinstalledasmaintenance == null || sWasinstalledasmaintenance.trim().equals(""))
    		return Boolean.TRUE.toString();
    	
    	return (new Boolean(sWasinstalledasmaintenance)).toString();
    }

    /**
     * A convenience method to determine which MPs to parse in the Repository.
     * @return true if the package was installed as maintenance, was not installed as primary,
     *  or its pakversion has a third or fourth digit of at least one.
     */
    public boolean wasinstalledasmaintenanceForRepositoryParsingPurpose(){
    	// The two flags default to "true" when missing or blank. This check therefore only falls
    	// through when wasinstalledasmaintenance is explicitly set to something other than true.
    	// The next check only falls through when wasinstalledasprimary is missing, blank or
    	// "true".
    	if ((new Boolean( this.getWasinstalledasmaintenance()).booleanValue())) return true;
    	if (!(new Boolean( this.getWasinstalledasprimary()).booleanValue())) return true;
    	//check the third and fourth digits of the mp version
    	String sPakversion=getPakversion();
    	// At this point a missing or blank pakversion means the package is not parsed as
    	// maintenance.
    	if((sPakversion==null)||(sPakversion.trim().length()==0)) return false;
    	// The third and fourth version digits are judged by VersionUtils. Either one reaching at
    	// least one is enough for a true result.
    	if ((VersionUtils.isTheThirdDigitGreaterThanOrEqualToOne(sPakversion))) return true;
    	if ((VersionUtils.isTheFourthDigitGreaterThanOrEqualToOne( sPakversion))) return true; 

    	return false;
    }

    
    /**
     * Returns the uri's of the MP's that were uninstalled when this MP was installed.
     * @return the list of MP uri's uninstalled when this MP was installed, or "" if missing.
     */
    public String getURIsToBeUninstalledDuringUninstall(){
    	// Callers get "" instead of null when the param is absent.
    	String sURIsToBeUninstalledDuringUninstall = this.getParamValue(S_URISTOBEUNINSTALLEDDURINGUNINSTALL );
    	if(sURIsToBeUninstalledDuringUninstall == null){
    		sURIsToBeUninstalledDuringUninstall = "";
    	}
		return sURIsToBeUninstalledDuringUninstall;
    }
    
    /**
     * return whether the package is an ifix or mp
     * @return boolean representing whether the is an ifix
     */
    public boolean isIfix(){

    	// getPackagetype never returns null, so the comparison below can't throw. It ignores case,
    	// so "ifix" matches too.
    	String sPackagetype = getPackagetype();

    	if(sPackagetype.equalsIgnoreCase(S_PACKAGETYPE_VALUE_IFIX)){
    		return true;
    	}

    	//Otherwise an autouninstallable package is treated as an ifix.
    	return (new Boolean(this.getParamValue(S_AUTO_UNINSTALLABLE_PARAM))).booleanValue();
    }
    
    /**
     * @return String representation of the packagetype param.
     * string, "NA" if missing.
     */
    public String getPackagetype(){
        // isIfix depends on this never returning null.
        String sPackagetype = getParamValue(S_PACKAGETYPE);
        if (sPackagetype == null || sPackagetype.trim().equals(""))
            sPackagetype="NA";
        return sPackagetype;
    }
    
    
	/**
	 * @return String representing whether primary install is to be removed during uninstalling this mp.
	 */
	public String getWasinstalledasprimary( ){
		String sWasinstalledasprimary = getParamValue(S_WASINSTALLEDASPRIMARY);
		
		//When S_WASINSTALLEDASPRIMARY is null or empty default to true.
		if (sWasinstalledasprimary == null || sWasinstalledasprimary.trim().equals(""))
			return Boolean.TRUE.toString();
		
		return (new Boolean(sWasinstalledasprimary)).toString();
	}

	/**
	 * This should be used to determine if the current product is installed after pulling the
	 * targetproductids param from MPX. If the param is null or blank then TRUE is returned.
	 * Also if targetproductids=NA/WAS is returned.
	 * 
	 * @return boolean indicating if the current product as the list of target products defined in this MPX
	 */
	public boolean isThisPackageApplicableForTheCurrentProduct() {
        String sCurrentProduct = ProductPlugin.getCurrentProductOffering();
		String sTargetProductIds = getTargetproductids();
		// After getTargetproductids, null and "" cannot occur here, because both became "NA". The
		// exact values "NA" and "WAS" let any product install. Otherwise the current product
		// offering must appear as a ";"-separated token.
		if(sTargetProductIds==null||sTargetProductIds.equals("")||sTargetProductIds.equals("NA")||sTargetProductIds.equals("WAS"))
			return true; //allow to install if this key does not exists.
		return StringUtils.isThisStringContainingThisToken(sTargetProductIds, sCurrentProduct,";");
	}
	
	/**
	 * @return String representing whether the this package is an enabling ifix..
	 */
	public String getIsenablingifix( ){
		String sIsenablingifix = getParamValue(S_ISENABLINGIFIX_PARAM);
		// A missing param gives "false", since new Boolean(null) is false.
		return (new Boolean(sIsenablingifix)).toString();
	}
	
	/**
	 * @return String representing the update manager uri to reinstall.
	 */
	public String getUritoreinstall( ){
		// A missing param gives "" rather than null.
		String s=getParamValue(S_URITOREINSTALL_PARAM);
		if(s==null){
			s="";
		}
		return  s;
	}

	/**
	 * @return String with uri of a MP that is installed that this tag is dependent on as well as the minimum version of 
	 * that package that must be installed.
	 */
	public String getDependsOn( ){
		return this.getParamValue(S_DEPENDSON_PARAM);
	}

	/**
	 * @return String representing the name of the family ifix this particular ifix is an enabling ifix for.
	 */
	public String getEnablingIfixName( ){
		return this.getParamValue(S_ENABLINGIFIXNAME_PARAM);
	}

	/**
	 * 
	 * @return String representation of the required value for the TargetOSandArch parameter set in the MPX<plugin>
	 */
	public String getTargetOSandArchs(){
		return this.getParamValue(S_TARGETOSANDARCHS_PARAM);
	}
	
	/**
	 * @return Sting representation of the 'condition' parameter found in the MPX/plugin/information section.  
	 * Defaults to 'true' if the param does not exist or is blank.
	 */
	public String getCondition(){
		
		//If it's the backup package being looked at then return the 'unistallcondition' version.
		if (this.isBackupPackage()){
			return getUninstallcondition();
		}
		return getInstallcondition();
	}
	
	/**
	 * @return Sting representation of the 'installcondition' parameter found in the 
	 * MPX/plugin/information section.  
	 * Defaults to 'true' if the param does not exist or is blank.
	 */
	public String getInstallcondition(){
		String s = this.getParamValue(S_INSTALLCONDITION_PARAM);
		// A missing or blank condition defaults to "true". Any other text that is not "true" in
		// some letter case becomes "false".
		if(s==null||s.trim().length()==0) return "true";
		return (new Boolean(s)).toString();	 	
	}	
	
	/**
	 * @return Sting representation of the 'uninstallcondition' parameter found in the 
	 * MPX/plugin/information section.  
	 * Defaults to 'true' if the param does not exist or is blank.
	 */
	public String getUninstallcondition(){
		String s = this.getParamValue(S_UNINSTALLCONDITION_PARAM);
		// The defaults and normalisation match getInstallcondition.
		if(s==null||s.trim().length()==0) return "true";
		return (new Boolean(s)).toString();	 	
	}
	
	/**
	 * @return An array of EnablingPackInfoPlugin objects that contain information
	 *   and paths about the enabling ifixes that are contained in this Maintenance
	 *   Package.
	 */
	public EnablingPackInfoPlugin[] getEnablingPackInfoPlugins()
	{
		return m_aepipEnablingPackages;
	}

	/**
	 * @return The prerequisite/requires data specified between <commonComponentRequires> and 
	 * </commonComponentRequires> in the plugin XML metadata.
	 */
	public String getCommonComponentRequires(){
		return getParamValue( S_COMMONCOMPONENTREQUIRES_PARAM);
	}

	@Override
	protected String[] getRequiredParams()
	{
		return AS_REQUIRED_PARAMS;
	}

	@Override
	protected String[] getOptionalParams()
	{
		return AS_OPTIONAL_PARAMS;
	}

	/**
	 * Iterates through the enabling pack plugins in this Maintenance Package, creates
	 *   EnablingPackInfoPlugin objects, and saves them internally.
	 * @throws java.lang.ClassNotFoundException the build failed to load a declared Plugin class
	 * @throws java.lang.InstantiationException the build failed to instantiate an object of a declared Plugin type
	 * @throws java.lang.IllegalAccessException the build failed to load a declared Plugin class
	 * @throws javax.xml.parsers.ParserConfigurationException a problem was encountered parsing an XML file
	 * @throws org.xml.sax.SAXException a problem was encountered parsing an XML file
	 * @throws IOException an I/O exception occured
	 * @return an array of EnablingPackInfoPlugin objects.
	 */
	private EnablingPackInfoPlugin[] initEnablingPackInfoPlugins()
	        throws ClassNotFoundException, InstantiationException, IllegalAccessException, 
	               ParserConfigurationException, SAXException, IOException
	{
		String sPluginRelativePath = this.getParamValue(S_ENABLINGPACKSRELATIVEPLUGINPATH);
		if ((sPluginRelativePath == null) || (sPluginRelativePath.trim().equals("")))
		    return new EnablingPackInfoPlugin[]{};
		NIFPlugin[] anifp = NIFPlugin.createChildPlugins(this, sPluginRelativePath, getInstallToolkitBridge());
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(EnablingPackInfoPlugin.class, anifp);
		// The array keeps the order returned by createChildPlugins. Each element is cast, relying
		// on the assignability check above.
		m_aepipEnablingPackages = new EnablingPackInfoPlugin[anifp.length];
		for (int i = 0; i < anifp.length; i++)
			m_aepipEnablingPackages[i] = (EnablingPackInfoPlugin) anifp[i];
		return m_aepipEnablingPackages;
	}

	
	/**
     * Get the given parameter as a Vector of Strings.
     * @param sParamName the name of the parameter.
     * @return A Vector containing the given parameter as a list of Strings; if there is no such parameter
     *              then an empty Vector is returned.
     */
    private Vector getParamListAsStringVector(String sParamName)
    {
        // The value is split on ";" only, with each token trimmed. For example, "A; ;B" gives
        // ["A", "", "B"]. A missing param gives an empty Vector.
        if (this.getParamValue(sParamName) == null)
            return new Vector();
        StringTokenizer st = new StringTokenizer(this.getParamValue(sParamName), ";");
        Vector vsReturn = new Vector();
        while (st.hasMoreTokens())
            vsReturn.add(st.nextToken().trim());
        return vsReturn;

    }

    private EnablingPackInfoPlugin[] m_aepipEnablingPackages = null;

	private static final String S_NAME_PARAM = "name";
	private static final String S_PAKVERSION_PARAM = "pakversion";
	private static final String S_PAYLOADID_PARAM = "payloadid";
	private static final String S_MSL_FILE_LOCATION_PARAM = "mslFileLocation";
	private static final String S_INFO_DEFAULT_LOCALE_PARAM = "info_en_US";
	private static final String S_ISOFFICIAL_FIX_PARAM = "isofficialfix";
	public static String S_ISBACKUP_PACKAGE_PARAM = "isbackuppackage";
	private static final String S_ISCOPYJDKREQUIRED_PARAM = "iscopyjdkrequired";
    private static final String S_APARS_PARAM = "apars";
    private static final String S_AUTO_UNINSTALLABLE_PARAM = "autouninstallable";
    private static final String S_BUILDDATE_PARAM = "builddate";
    private static final String S_SUPERCEDESAPARS_PARAM = "supercedesapars";
    private static final String S_SUPERCEDEDAPARS_PARAM = "supercededApars";
    private static final String S_SUPERCEDES_PARAM = "supercedes";
    public static final String S_TARGETPRODUCTIDS_PARAM = "targetproductids";
    public static final String S_TARGETSUBPRODUCTIDS_PARAM = "targetsubproductids";
    private static final String S_HASPROFILEUPDATES_PARAM = "hasprofileupdates";
    private static final String S_INSTALLROOTSPACEREQUIRED_PARAM = "installrootspacerequired";
    private static final String S_TEMPROOTSPACEREQUIRED_PARAM = "temprootspacerequired";
    public static final String S_UNINSTALLABLEBYUPDI_PARAM = "uninstallablebyupdi";
    private static final String S_SATELLITES_PARAM = "satellites";
    private static final String S_SATELLITESROOTPATH_PARAM = "satellitesrootpath";
    private static final String S_WASINSTALLEDASPRIMARY = "wasinstalledasprimary";
    private static final String S_WASINSTALLEDASMAINTENANCE = "wasinstalledasmaintenance";
    private static final String S_PACKAGETYPE = "packagetype";
    private static final String S_PACKAGETYPE_VALUE_IFIX = "IFIX";
    private static final String S_INSTALLROOT = "installroot";
    private static final String S_EMBEDDEDSATELLITESDIRURI = "embeddedsatelitesdirurl";
    private static final String S_REQUIRED_WAS_VERSION = "requiredwasversion";
    private static final String S_URISTOBEUNINSTALLEDDURINGUNINSTALL = "URIsToBeUninstalledDuringUninstall";
	private static final String S_PRODUCTTYPE_PARAM = "producttype";
    private static final String S_ENABLINGPACKSRELATIVEPLUGINPATH = "enablingpacksrelativepluginpath";
    private static final String S_ISENABLINGIFIX_PARAM = "isenablingifix";
    private static final String S_URITOREINSTALL_PARAM = "uritoreinstall";
    private static final String S_TARGETOSANDARCHS_PARAM = "targetOSandArchs";
    
    private static final String S_DEPENDSON_PARAM = "dependsOn";
    
    private static final String S_ENABLINGIFIXNAME_PARAM = "enablingifixname";
    
    private static final String S_COMMONCOMPONENTREQUIRES_PARAM = "commonComponentRequires";
    
    private static final String S_CONDITION_PARAM = "condition"; //getCondition reads installcondition or uninstallcondition instead of this param.
    private static final String S_INSTALLCONDITION_PARAM = "installcondition";
    private static final String S_UNINSTALLCONDITION_PARAM = "uninstallcondition";
    
    /**
     * These params must be present in the information plugin. getInfo relies on info_en_US being
     * one of them.
     */
    private static final String[] AS_REQUIRED_PARAMS = {S_NAME_PARAM,
                                                        S_INFO_DEFAULT_LOCALE_PARAM,
                                                        S_ISOFFICIAL_FIX_PARAM,
                                                        S_ISBACKUP_PACKAGE_PARAM,
                                                        S_APARS_PARAM,
                                                        S_AUTO_UNINSTALLABLE_PARAM,
                                                        S_BUILDDATE_PARAM};
    
    /**
     * These are the optional params the base class is given, including the localized info_* keys
     * that getInfo may look up.
     */
    private static final String[] AS_OPTIONAL_PARAMS = {S_PAKVERSION_PARAM,
		                                                S_PAYLOADID_PARAM,
		                                                S_MSL_FILE_LOCATION_PARAM,
                                                        "info_de",
                                                        "info_de_DE",
                                                        "info_es",
                                                        "info_es_ES",
                                                        "info_fr",
                                                        "info_fr_FR",
                                                        "info_it",
                                                        "info_it_IT",
                                                        "info_ja",
                                                        "info_ja_JP",
                                                        "info_ko",
                                                        "info_ko_KR",
                                                        "info_pt",
                                                        "info_pt_BR",
                                                        "info_zh",
                                                        "info_zh_CN",
                                                        "info_zh_TW",
                                                        S_ISCOPYJDKREQUIRED_PARAM,
                                                        S_SUPERCEDESAPARS_PARAM,
                                                        S_SUPERCEDEDAPARS_PARAM,
                                                        S_SUPERCEDES_PARAM,
                                                        S_TARGETPRODUCTIDS_PARAM,
                                                        S_TARGETSUBPRODUCTIDS_PARAM,
                                                        S_HASPROFILEUPDATES_PARAM,
                                                        S_INSTALLROOTSPACEREQUIRED_PARAM,
                                                        S_TEMPROOTSPACEREQUIRED_PARAM,
                                                        S_UNINSTALLABLEBYUPDI_PARAM,
                                                        S_SATELLITES_PARAM,
                                                        S_SATELLITESROOTPATH_PARAM,
                                                        S_WASINSTALLEDASMAINTENANCE,
                                                        S_WASINSTALLEDASPRIMARY,
                                                        S_PACKAGETYPE,
                                                        S_INSTALLROOT,
                                                        S_EMBEDDEDSATELLITESDIRURI,                                                        
                                                        S_REQUIRED_WAS_VERSION,
                                                        S_ISENABLINGIFIX_PARAM,
                                                        S_URITOREINSTALL_PARAM, 
                                                        S_DEPENDSON_PARAM,
                                                        S_ENABLINGIFIXNAME_PARAM,
                                                        S_TARGETOSANDARCHS_PARAM,
                                                        S_URISTOBEUNINSTALLEDDURINGUNINSTALL,
                                                        S_PRODUCTTYPE_PARAM,
                                                        S_COMMONCOMPONENTREQUIRES_PARAM,
                                                        S_CONDITION_PARAM,
                                                        S_INSTALLCONDITION_PARAM,
                                                        S_UNINSTALLCONDITION_PARAM};

	private static final String S_INFO_PARAM = "info";
	private static final String S_UNDERSCORE = "_";
	private static final String S_EMPTY = "";
	/**
	 * This is the class name passed to Logr for method entry and exit tracing.
	 */
	private static final String className = "MaintenanceInfoPlugin";

}
