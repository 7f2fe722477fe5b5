package com.ibm.ws.pak.internal.utils;

import com.ibm.websphere.product.WASProductInfo;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to provide product information such as id, name and version.
 *
 */
public class ProductUtils
{
    
    // ********************************************************************************************
    // Public Methods
    // ********************************************************************************************
    
    
    /**
     * 
     * Driver method to return the ids of the products available at the given install location.
     * 
     * @param sInstallLocation The installLocation to collect product ids from.
     * 
     */
    public static String[] getProductIds(String sInstallLocation, InstallToolkitBridge itb) {
        
        // Ids keep the order of the directory listing and of the sections within each file, and
        // duplicates are kept.
        Vector ids = new Vector();
        WASProductInfo[] wasProductInfo = getWASProductInfoInstances(sInstallLocation, itb);
        for (WASProductInfo element : wasProductInfo) {
            String id = element.getId();
            
          ids.add(id);
        }
        
        // Empty when no product file could be read.
        return (String[])ids.toArray(new String[ids.size()]);

    }

    /**
     * 
     * Driver method to return the product version from the productId, returns 0.0.0.0 if the product is not found.
     * 
     * @param sProductId   The product ID to find a version for.
     * 
     */
    public static String getProductVersion(String sInstallLocation, String sProductId, InstallToolkitBridge itb) {
    
        // The first section with a matching id wins. A product without an <id> element has id "",
        // never null.
        WASProductInfo[] wasProductInfo = getWASProductInfoInstances(sInstallLocation, itb);
        for (WASProductInfo element : wasProductInfo) {
            String id = element.getId();
            if (id.equals(sProductId))
                return element.getVersion();
        }
        
        return "0.0.0.0";

    }

   
    
    
    /**
     * 
     * Driver method to return the product name from the productId, returns an empty String if the product is not found.
     * 
     * @param sProductId   The product ID to find a name for.
     * 
     */
    public static String getProductName(String sInstallLocation, String sProductId, InstallToolkitBridge itb) {
        
        // Like getProductVersion, but returns "" when no product matches.
        WASProductInfo[] wasProductInfo = getWASProductInfoInstances(sInstallLocation, itb);
        for (WASProductInfo element : wasProductInfo) {
            String id = element.getId();
            if (id.equals(sProductId))
                return element.getName();
        }
        
        return "";

    }
    
    
    
    /**
     * 
     * Return WASPRoduct Info regarding products available at the given installLocation.
     * 
     * @param sInstallLocation The installLocation to collect WASProductInfo from.
     * 
     */
    public static WASProductInfo[] getWASProductInfoInstances(String sInstallLocation, InstallToolkitBridge itb){
        // Never throws: failures are logged and the result is built from whatever was collected,
        // possibly an empty array.
        WASProductInfo[] wasproductinfoarrayReturned;
        /*
         * The parameter sInstallLocation is a local system file path. However,
         * we are considering system file path as special case of URI. So, let's
         * convert the parameter to URI and leverage the FileSystemEntry class.
         */
        String sProductFileLocation = sInstallLocation + "/" + S_RELATIVE_VERSION_PATH;
        // Stays null unless the version directory exists.
        FileSystemEntry fseFilesUnderVersionDir[] = null;
        Vector vWASProductInfo = new Vector();
        Vector vWASProductInfoPerProductFile = null;
        try {
            FileSystemEntry fseVersionDirectory = URIUtils.convertPathToDefaultTargetMachineFSE(
                sProductFileLocation,
                itb
            );
            // A missing path or a plain file yields an empty result.
            if (fseVersionDirectory.isDirectory()) {
                fseFilesUnderVersionDir = fseVersionDirectory.getDirectoryEntries();
                for (FileSystemEntry element : fseFilesUnderVersionDir) {
                    // A case-sensitive suffix test on the URI path, so only names ending exactly
                    // in ".product" are parsed.
                    if (element.getURI().getPath().endsWith(S_PRODUCT_FILE_EXTENSION)) {
                        try {
                            // An unreadable file is logged and skipped, while the other product
                            // files are still read. The returned Vector is never null.
                            vWASProductInfoPerProductFile = parseProductFileFromInputStream(element.getInputStream());
                            vWASProductInfo.addAll(vWASProductInfoPerProductFile);
                        } catch (IOException ioe) {
                            Logr.error(
                                className,
                                "getWASProductInfoInstances",
                                ioe.getMessage(),
                                ioe
                            );
                        }
                    }
                }
            } //if (fseVersionDirectory.isDirectory())
        } catch (Exception e) {
            // Any other exception ends the scan, but the entries gathered so far are still
            // returned.
            Logr.error(
                className,
                "getWASProductInfoInstances",
                e.getMessage(),
                e
            );
        }

        // Copies the entries into a typed array in collection order.
        wasproductinfoarrayReturned = new WASProductInfo[vWASProductInfo.size()];
        for (int i = 0; i < vWASProductInfo.size(); ++i) {
            wasproductinfoarrayReturned[i] = (WASProductInfo)vWASProductInfo.elementAt(i);
        }
        return wasproductinfoarrayReturned;
    
    }
    
    /**
     * 
     * Parse a product file and return WASProrduct info.
     * 
     * @param inputstream The contents of the product file.
     * 
     */
    private static Vector parseProductFileFromInputStream(InputStream inputstream){
        
        // Yields one WASProductInfo per <product>…</product> section. A file that cannot be read
        // yields an empty Vector.
        Vector vWASProductInfoReturn = new Vector();
        WASProductInfo wasproductinfoThis;
        String sProductFileContent = parseInputStreamToString( inputstream );
        String sProductString;
        if( sProductFileContent != null ){
              //pull out each of the product sections... 
            Pattern patternProduct  = Pattern.compile( PATTERN_PRODUCT_NODE, Pattern.DOTALL );
            // DOTALL lets a section span several lines. The reluctant .*? ends each match at the
            // first closing tag, so consecutive sections stay separate.
            Matcher matcherProduct = patternProduct.matcher( sProductFileContent );
            while( matcherProduct.find() ){
                sProductString   = matcherProduct.group();
                wasproductinfoThis = parseProductString( sProductString );
                vWASProductInfoReturn.add( wasproductinfoThis );
            }
        }

        return vWASProductInfoReturn;
    }
    

    /**
     * 
     * Parse a product string and return WASProductInfo.
     * 
     * @param sProductString
     * 
     */
    private static WASProductInfo parseProductString( String sProductString ){
        // A field whose pattern is absent from the section stays "".
        String  name        = "";
        String  id          = "";
        String  version     = "";
        String  date        = "";
        String  level       = "";
        Pattern pattern     = Pattern.compile(PATTERN_NAME, Pattern.DOTALL);
        Matcher matcher     = pattern.matcher( sProductString );
        if( matcher.find() ){
            String nameString = matcher.group();
            // 34 is the double-quote character. The text between the first and last quote is
            // taken, so name="Base" gives Base.
            name = nameString.substring( nameString.indexOf( 34 ) + 1, nameString.lastIndexOf( 34 ) );            
        }
        pattern = Pattern.compile(PATTERN_ID, Pattern.DOTALL);
        matcher = pattern.matcher( sProductString );
        if( matcher.find() ){
            String idString = matcher.group();
            // 4 is the length of "<id>".
            id = idString.substring( idString.indexOf( "<id>" ) + 4, idString.indexOf( "</id>" ) );
        }
        pattern = Pattern.compile(PATTERN_VERSION, Pattern.DOTALL);
        matcher = pattern.matcher( sProductString );
        if( matcher.find() ){
            String versionString = matcher.group();
            // 9 is the length of "<version>".
            version = versionString.substring( versionString.indexOf( "<version>" ) + 9, versionString.indexOf( "</version>" ) );
        }
        pattern = Pattern.compile(PATTERN_DATE, Pattern.DOTALL);
        matcher = pattern.matcher( sProductString );
        if( matcher.find() ){
            String dateString = matcher.group();
            date = dateString.substring( dateString.indexOf( 34 ) + 1, dateString.lastIndexOf( 34 ) );            
        }
        pattern = Pattern.compile(PATTERN_LEVEL, Pattern.DOTALL);
        matcher = pattern.matcher( sProductString );
        if( matcher.find() ){
            String levelString = matcher.group();
            level = levelString.substring( levelString.indexOf( 34 ) + 1, levelString.lastIndexOf( 34 ) );            
        }

        // Constructor argument order is name, id, version, date, level.
        return new WASProductInfo( name, id, version, date, level );
    }
    
    

    /**
     * 
     * Parse InputStream and convert it to a String.
     * 
     * @param inputStream
     * 
     */
    private static String parseInputStreamToString(InputStream inputStream){
        String sFileContents  = null;
        try{
            // Reads to the end of the stream and decodes the bytes with the platform default
            // charset.
            sFileContents = new String( inputStream.readAllBytes() );
            inputStream.close();
        }catch( IOException ex ){
              ex.getMessage();
              Logr.error(
                className,
                "parseInputStreamToString",
                ex.getMessage(),
                ex
            );
        }
        // Null when reading failed, which callers treat as empty content.
        return sFileContents;
    }
    
    // ********************************************************************************************
    // Static Variables
    // ********************************************************************************************
    private static final String className             = "ProductUtils";
    public  static final String S_ID_WAS              = "WAS";
    /**
     * Appended to the install location with "/".
     */
    private static final String S_RELATIVE_VERSION_PATH        = "properties/version";
    private static       String S_PRODUCT_FILE_EXTENSION       = ".product";
    private static final String PATTERN_PRODUCT_NODE           = "<product\\s*(.*?)\\s*</product>";
    /**
     * The attribute patterns match the first occurrence anywhere inside a section.
     */
    private static final String PATTERN_NAME                   = "name=\"(.*?)\"";
    private static final String PATTERN_ID                     = "<id>\\s*(.*?)\\s*</id>";
    private static final String PATTERN_VERSION                = "<version>\\s*(.*?)\\s*</version>";
    private static final String PATTERN_DATE                   = "date=\"(.*?)\"";
    private static final String PATTERN_LEVEL                  = "level=\"(.*?)\"";
}
