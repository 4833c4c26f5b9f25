package nl.velretra.aims.common.ebxml.ext;

import java.io.File;

import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configureert log4j voor unit-tests met het bestand jbuilder/log4j.xml
 * in de werkdirectory, tenzij de systeemeigenschap nasa.omgeving gezet is.
 * De configuratie wordt maar een keer uitgevoerd.
 */
public class TestLog4jInit
{
   private static boolean configured = false;

   /**
    * Synchronized so tests running in parallel configure log4j at most once.
    */
   public static synchronized void init()
   {
      if (!configured)
      {
         if (System.getProperty("nasa.omgeving") == null)
         {
            final File log4jConfig = new File(System.getProperty("user.dir") + "/jbuilder/log4j.xml");

            if (log4jConfig.exists())
            {
               System.err.println("Configureer log4j voor unit-test met " + log4jConfig);
               DOMConfigurator.configure(log4jConfig.getAbsolutePath());
            }

         }
         // Set even when the property is present or the file is missing, so later calls never try
         // again.
         configured = true;
      }

   }
}
