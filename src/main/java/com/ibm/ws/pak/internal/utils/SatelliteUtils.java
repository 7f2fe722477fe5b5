/*
 * Loads satellite metadata XML documents from a list of macro-containing locations on the target
 * machine. Each path is resolved through MacroResolver with the toolkit bridge, turned into a URI
 * and paired with the metadata file name as a FileSystemEntry. Each existing entry is parsed
 * through XMLUtils, and the resulting documents are returned in input order.
 */
package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Class contains common utility methods used by the application module.
 *
 */
public class SatelliteUtils
{
    
    // ******************************************************************************************
    // Public Methods
    // ******************************************************************************************
    
    /**
    * Driver method to return a array of Satellite documents.
    *
    * @param asSatellitesPaths         macro-containing paths of the satellite locations
    * @param sSatellitesMetaDataName   
    * @param itb                       PRovides the bridge to targetmachine information from iTK.
    *
    */
   public static Document[] getSatelliteDocuments( String[]             asSatellitesPaths,
                                                   String               sSatellitesMetaDataName,
                                                   InstallToolkitBridge itb                     ) throws IOException, SAXException, ParserConfigurationException, URISyntaxException
   {
       Logr.methodEntry( className, "getSatelliteDocuments" );
       Vector vdocument = new Vector();
       for(String asSatellitesPath : asSatellitesPaths ){
           // The null third argument is passed straight to MacroResolver; the resolved text must
           // form a valid URI, or the next line throws URISyntaxException and the whole call ends.
           String     sPathSatelliteThis = MacroResolver.resolveMacro( asSatellitesPath, itb, null ) ;
           FileSystemEntry fseSatelliteThis   = new FileSystemEntry( new URI(sPathSatelliteThis), sSatellitesMetaDataName, itb );
           // Locations whose metadata file does not exist are skipped, so the result can be
           // shorter than the input or empty.
           if( fseSatelliteThis.exists() == true ){
               Document document = XMLUtils.getSimpleXMLParserFromFileSystemEntry( fseSatelliteThis ).getDocument();
               vdocument.add( document );
           }
       }
       final Document[] adocument = new Document[ vdocument.size() ];
       Logr.methodExit( className, "getSatelliteDocuments" );
       // Sizing the array beforehand lets toArray fill it and return a Document[] rather than an
       // Object[].
       return (Document[])new ArrayList( vdocument ).toArray( adocument );
   }
   
    // ******************************************************************************************
    // Static Variables
    // ******************************************************************************************
    
   private static final String className = "SatelliteUtils";
}
