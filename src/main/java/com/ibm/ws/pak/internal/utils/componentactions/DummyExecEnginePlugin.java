package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.logging.Logr;

/**
 * <p>
 * This component action does not actually perform any action beyond logging that it was called.
 *
 */
public class DummyExecEnginePlugin extends ComponentAction
{
  /**
   * fBackupMode is ignored. The debug line is the only effect.
   */
  public void execute( boolean fBackupMode )
  {
    // - This method only logs that the plugin was called.
      Logr.debug( "DummyExecEnginePlugin.execute() is called." );
  }

  /**
   * This plugin does not have any required parameters so we return an array of zero size.
   */
  protected String[] getRequiredParams()
  {
    // Zero-length arrays hold nothing a caller could change, so one shared instance serves every
    // call.
    return AS_REQUIRED_PARAMS;
  }

  /**
   * This plugin does not have any optional parameters so we return an array of zero size.
   */
  protected String[] getOptionalParams()
  {
    return AS_OPTIONAL_PARAMS;
  }

  /**
   * Define the required and optional lists as static variables so that they are initialized
   * only once.
   */
  private static final String[] AS_REQUIRED_PARAMS = new String[0];
  private static final String[] AS_OPTIONAL_PARAMS = new String[0];

}
