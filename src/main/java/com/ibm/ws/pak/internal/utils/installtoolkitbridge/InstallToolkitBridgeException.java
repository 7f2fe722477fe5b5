/*
 * Checked exception raised by the install toolkit bridge, built either from a message or from
 * another exception's message.
 */
package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

public class InstallToolkitBridgeException extends java.lang.Exception {
    //constructor
    public InstallToolkitBridgeException(Exception e) {
        // Only the wrapped exception's message text is kept, so e must not be null.
        this(e.getMessage(), e.getLocalizedMessage());
    }
    
    public InstallToolkitBridgeException(String s) {
        this(s, null);
    }
    
    public InstallToolkitBridgeException(String s, String sLocalizedString) {    
        super(s);
    }
}
