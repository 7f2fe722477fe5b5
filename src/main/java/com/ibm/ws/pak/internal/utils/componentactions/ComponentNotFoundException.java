/*
 * Signals a component that could not be located. It is an IOException so it passes through the
 * same throws clauses as file errors, and its message prefixes the stored name, e.g. "Component
 * not found: web" for "web".
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import java.io.IOException;

public class ComponentNotFoundException extends IOException
{
  public ComponentNotFoundException ( String sComponentName )
  {
    m_sComponentName = sComponentName;
  }
  
  
  public String getMessage()
  {
    return S_COMPONENT_NOT_FOUND + m_sComponentName;
  }
  
  
  private String m_sComponentName = S_EMPTY;

  
  private static final String S_EMPTY = ""; 
  private static final String S_COMPONENT_NOT_FOUND = "Component not found: ";
  private static final long serialVersionUID = 4119237804071402105L;

}
