package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFException;

/**
 * Interface that cleaning plugins need to implement.
 *  
 */
public interface ICleaningPackagesPlugin {

    /**
     * Called once per child by CleaningPackagesPlugin.clean; throwing here stops the remaining
     * children.
     */
    public void clean() throws NIFException;

}
