package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import org.w3c.dom.Document;

/**
 * The interface for files utils to access the functionality provided by
 * the  install toolkit
 */
public class InstallToolkitBridge {

    //constructor
    public InstallToolkitBridge(InstallToolkitBridgeImpl itbi) {
        m_itbi = itbi;
        // The singleton keeps the first impl it was given; bridges built later with another impl
        // still share that first one's UnifiedFileIO.
        m_ufio = UnifiedFileIO.getSingleton(itbi);
    }

    /** Get the unified fileio object */     
    public UnifiedFileIO getUnifiedFileIO() {
            return m_ufio;     
    }

    /** Resolve a macro in the engine */
    public String resolveMacro(String sMacroID, String sMacroText, org.w3c.dom.Document documentPluginDefinitions) {
        String result = null;
        result = m_itbi.resolveMacro(sMacroID, sMacroText, documentPluginDefinitions);
        return result;
    }

    /** Log message in the engine */
    public void log(int nLogLevel, String sMessage) {
        m_itbi.log(nLogLevel, sMessage);
    }    
    

    /** Constants for logging */
    public static int N_LOG_MESSAGE = 0;
    public static int N_LOG_ERROR = 1;
    public static int N_LOG_WARNING = 2;

    //- Data members
    private InstallToolkitBridgeImpl m_itbi = null;
    
    private UnifiedFileIO m_ufio = null;
    
}
