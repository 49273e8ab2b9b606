/*
 * Holds one process-wide set of web settings loaded from a properties stream. init must run before
 * any getProperty call, which otherwise throws a RuntimeException. The public constants are the
 * keys looked up through getProperty.
 */
package com.fenmeto.everymail.journal.web.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class WebProperties
{
   public static final String VENDOR_NAME = "vendor-name";
   public static final String VENDOR_WEBSITE = "vendor-website";

   public static final String APP_NAME = "app-name";
   public static final String TOOL_NAME = "tool-name";
   
   public static final String APP_NAME_JS = "app-name-js";
   public static final String TOOL_NAME_JS = "tool-name-js";
   
   public static final String MIN_HEIGHT = "min-height";
   public static final String MIN_WIDTH = "min-width";
   
   public static final String THEME = "theme";
   
   /**
    * Created eagerly when the class loads, so getInstance never returns null.
    */
   private static final WebProperties instance = new WebProperties();

   private Properties properties; 
   
   private boolean initialised = false; 
   
   private WebProperties() 
   {
      
   }
   
   public final static WebProperties getInstance() 
   {
      return instance; 
   }
   
   public synchronized void init(InputStream in) throws IOException 
   {
      // Each init call replaces the whole table, so keys from an earlier stream are dropped.
      properties = new Properties(); 
      
      properties.load(in); 
      
      initialised = true; 
   }
   
   public String getProperty(String key) 
   {
      assertInitialised(); 
      
      // Gives null when the key is absent from the loaded stream.
      return properties.getProperty(key); 
   }
   
   private void assertInitialised() 
   {
      if (!initialised) 
      {
         throw new RuntimeException("Web Properties not initialised!"); 
      }
   }
}
