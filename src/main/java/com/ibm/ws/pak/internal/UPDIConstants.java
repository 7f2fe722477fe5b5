package com.ibm.ws.pak.internal;

/**
 * This class is used to house a set of constants.
 *
 */
public class UPDIConstants {
    /**
     * Path of the maintenance XML file system entry
     */
    public static final String S_MAINTENANCE_XML_FS_ENTRY_PATH = "maintenance.xml";
    
    /**
     * plugin point paths
     */
    public static final String S_PREREQ_PLUGIN_PATH = "install-package/prereqs";
    public static final String S_EXTENDEDPREREQ_PLUGIN_PATH = "install-package/extendedprereqs";
    /**
     * This child path is S_PREREQ_PLUGIN_PATH plus "/prereq"; change both together.
     */
    public static final String S_PREREQ_PLUGIN_CHILD_PATH = "install-package/prereqs/prereq";
    public static final String S_SELECTED_PRODUCT_PLUGIN_PATH = "install-package/applicable-products";
    public static final String S_MAINTENANCE_APPLICATION_PLUGIN_PATH = "install-package/apply-maintenance";
    public static final String S_MAINTENANCE_UNINSTALLABLE_IFIXES_PLUGIN_PATH = "install-package/uninstallable-ifixes";
    
    /**
     * The names of the product providers XML file and pak.
     */
    public static final String S_PRODUCT_PROVIDERS_XML_NAME = "productproviders.xml";
    /**
     * This is the same file name as S_PRODUCT_PROVIDERS_XML_NAME with a leading slash. The pak
     * name shares the base name, so keep all three in step.
     */
    public static final String S_PRODUCT_PROVIDERS_XML = "/productproviders.xml";
    public static final String S_ZIPPED_PRODUCT_PROVIDERS_PAK = "/productproviders.pak";
    
    /**
     * The resource path of the product providers XML file.
     */
    public static final String S_PRODUCT_PROVIDERS_XML_RESOURCE_PATH = "/framework/productproviders.xml";

    /**
     * The XML path of the plugin point for the Supported Products
     */
    public static final String S_PRODUCT_PROVIDERS_XML_PLUGIN_PATH = "products/supported-products";
    
    /**
     * navigation options
     */
    public static final int N_NAVIGATION_OPTIONS_DEFAULT = 0;
    /**
     * These are plain codes, not bit flags. BACK | NEXT would give 3, which is CANCEL, so
     * combinations need their own values.
     */
    public static final int N_NAVIGATION_OPTIONS_BACK = 1;
    public static final int N_NAVIGATION_OPTIONS_NEXT = 2;
    public static final int N_NAVIGATION_OPTIONS_CANCEL = 3;
    public static final int N_NAVIGATION_OPTIONS_BACK_NEXT = 4;
    public static final int N_NAVIGATION_OPTIONS_BACK_CANCEL = 5;
    public static final int N_NAVIGATION_OPTIONS_NEXT_CANCEL = 6;
    /**
     * 7 is the highest code; any new combination needs a new distinct number.
     */
    public static final int N_NAVIGATION_OPTIONS_BACK_NEXT_CANCEL = 7;
    
    /**
     * This defines the ISMP-focused 
     * build classes
     */
    public static final String[] AS_ISMP_BUILD_CLASSES = {
                                                          "com.installshield.wizardx.panels.UserInputPanel$1"
                                                          };
    
    /**
     * This defines the ISMP-focused 
     * build packages
     */
    public static final String[] AS_ISMP_BUILD_PACKAGES = {
                                                           "com.ibm.ws.install",
                                                           "com.ibm.websphere.product"
                                                           };
    
    /**
     * This defines the ISMP-focused 
     * build JARs
     */
    public static final String[] AS_ISMP_BUILD_JARS = {
                                                       "product.jar",
                                                       "aspectjrt.jar"
                                                       };

    /**
     * This constant defines the prereq check IDs whose failure is fatal.
     */
    public static final String[] AS_FATAL_PREREQ_CHECK_IDS = {
                                                              "prereqs"
                                                              };
}
