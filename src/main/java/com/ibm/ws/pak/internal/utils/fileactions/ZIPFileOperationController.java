/*
 * Collects ZIP entry operations queued during a file-action pass and applies them later, grouped
 * by target archive. initialize must run first to store the toolkit bridge and create the table.
 * add appends one ZIPFileOperation to the list kept for its archive URI. performAllZIPOperations
 * hands each archive's whole list to that archive's ZIPFileSystem in a single call, and reset
 * clears both fields. All state is static, so every plugin that queues operations shares the same
 * table.
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystem;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemNotSupportedException;
import com.ibm.ws.pak.internal.utils.filesystems.ZIPFileSystem;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ZIPFileOperationController {

    /**
     * Bridge passed to FileSystem.getFileSystem when each target archive is resolved; it is null
     * until initialize runs.
     */
    private static InstallToolkitBridge     m_itb = null;
    /**
     * Maps each target archive URI to a Vector of ZIPFileOperation in insertion order. It is null
     * before initialize and after reset, so add or performAllZIPOperations then throws
     * NullPointerException.
     */
    private static Hashtable m_htTargetFileToOperationsMaps = null;
    private static final String className = "ZIPFileOperationController";


    public static void initialize(InstallToolkitBridge itb){
        m_itb = itb;
        m_htTargetFileToOperationsMaps = new Hashtable<URI, Vector<ZIPFileOperation>>();
    }

    public static void reset(){
        m_itb = null;
        m_htTargetFileToOperationsMaps = null;
    }

    public static void add(URI uriTargetFile, String sEntryName, String sOperation, URI uriSourceFile, String sSourceEntryName) {
        Vector<ZIPFileOperation> vfileoperation = (Vector<ZIPFileOperation>) m_htTargetFileToOperationsMaps.get(uriTargetFile);
        // The first operation for a URI creates the list, and only the put below stores it; for a
        // list that already exists, the put just rewrites the same mapping. Operations on one
        // archive keep the order in which they were added.
        if ( vfileoperation == null ) {
            vfileoperation =  new Vector<ZIPFileOperation>();
        }
        vfileoperation.add( new ZIPFileOperation(uriTargetFile, sEntryName, sOperation, uriSourceFile, sSourceEntryName) );
        m_htTargetFileToOperationsMaps.put(uriTargetFile, vfileoperation);
    }

    public static void performAllZIPOperations() throws
                                                       IOException,
                                                       ParserConfigurationException,
                                                       SAXException,
                                                       IllegalAccessException,
                                                       InstantiationException,
                                                       FileSystemNotSupportedException,
                                                       ClassNotFoundException
    {
        final String sMethod = "performAllZIPOperations";

        // Hashtable key order is unspecified, so archives may be processed in any order. The first
        // IOException leaves the loop, and archives not reached yet are not processed. The table
        // is not emptied here; only reset clears it.
        Enumeration enuTargetFiles = m_htTargetFileToOperationsMaps.keys();
        while (enuTargetFiles.hasMoreElements()) {
            URI uriTargetFileThis = (URI) enuTargetFiles.nextElement();

            Vector vZIPFileOperations = (Vector) m_htTargetFileToOperationsMaps.get(uriTargetFileThis);

            // The cast requires the target URI to resolve to a ZIPFileSystem; any other file
            // system type throws ClassCastException.
            ZIPFileSystem zipfsThis = (ZIPFileSystem) FileSystem.getFileSystem(uriTargetFileThis, m_itb);
            try {
                zipfsThis.performAllZIPOperationsForThisTargetFile(uriTargetFileThis, vZIPFileOperations);
            } catch (IOException e) {
                Logr.warn(className, sMethod, e.getMessage(), e);
                // The rethrown exception carries the original message plus a localized description
                // naming the archive path.
                throw new NIFFileActionIOException(e.getMessage(), getIOExceptionDescription(uriTargetFileThis.getPath()), uriTargetFileThis.getPath());
            }
        }
    }

    private static String getIOExceptionDescription(String sTarget) {
        String sMessage = null;
        // Substitutes the archive path into the ZIP-operation description message.
        sMessage = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_ZIPFILEOPERATION_DESCRIPTION, sTarget);
        return sMessage;
    }
}
