/*
 * Stand-in for WebSphere's install directory class (com.ibm.websphere.product.WASDirectory):
 * a product is installed under a root where its properties/version/<id>.product file exists.
 */
package com.ibm.websphere.product;

import java.io.File;
import java.net.URI;

public class WASDirectory {

    private final File m_fileInstallRoot;

    /** The install root, as a path or as a file URI. */
    public WASDirectory(String sInstallRoot) {
        File fileRoot;
        try {
            fileRoot = new File(URI.create(sInstallRoot));
        } catch (IllegalArgumentException e) {
            fileRoot = new File(sInstallRoot);
        }
        m_fileInstallRoot = fileRoot;
    }

    public boolean isThisProductInstalled(String sProductId) {
        return new File(m_fileInstallRoot, "properties/version/" + sProductId + ".product").isFile();
    }
}
