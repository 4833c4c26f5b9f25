/*
 * Unit tests for AddressInformation that check decode turns a comma-separated string of KEY=value
 * pairs into properties, encode writes properties back to such a string, and removeProperty drops
 * one key. setUp gives each test a fresh empty instance, which the decode tests replace with the
 * decoded one.
 */
package nl.velretra.aims.common.ebxml.ext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * test for AddressInformation
 */
public class TestAddressInformation extends TestCase
{
   private AddressInformation info = null;

   protected void setUp() throws Exception
   {
      super.setUp();
      info = new AddressInformation();
   }

   protected void tearDown() throws Exception
   {
      info = null;
      super.tearDown();
   }

   public void testDecode()
   {
      // The keys are checked in a different order from the input, since each value is looked up by
      // its name.
      info = AddressInformation.decode("GIV=Piet,TYPE=form11,SUR=Jansen,CTN=NL,RCPT=to,PRI=ADN");
      Assert.assertEquals("TYPE", "form11", info.getProperty("TYPE"));
      Assert.assertEquals("CTN", "NL", info.getProperty("CTN"));
      Assert.assertEquals("RCPT", "to", info.getProperty("RCPT"));
      Assert.assertEquals("PRI", "ADN", info.getProperty("PRI"));
      Assert.assertEquals("SUR", "Jansen", info.getProperty("SUR"));
      Assert.assertEquals("GIV", "Piet", info.getProperty("GIV"));
   }

   /**
    * encode writes the pairs in HashMap order, so only the set of pairs is compared.
    */
   public void testEncode()
   {
      info.setProperty("TYPE", "form11");
      info.setProperty("CTN", "NL");
      info.setProperty("RCPT", "to");
      info.setProperty("PRI", "ADN");
      info.setProperty("SUR", "Jansen");
      info.setProperty("GIV", "Piet");

      String infoString = info.encode();

      Assert.assertEquals("not properly encoded", pairs("GIV=Piet,TYPE=form11,SUR=Jansen,CTN=NL,RCPT=to,PRI=ADN"), pairs(infoString));
   }

   public void testRemoveProperty()
   {
      info = AddressInformation.decode("GIV=Piet,TYPE=form11,SUR=Jansen,CTN=NL,RCPT=to,PRI=ADN");
      info.removeProperty("RCPT");

      String infoString = info.encode();

      // RCPT is dropped with its separator; the other pairs stay.
      Assert.assertEquals("not properly encoded", pairs("GIV=Piet,TYPE=form11,SUR=Jansen,CTN=NL,PRI=ADN"), pairs(infoString));
   }

   private static Set pairs(String encoded)
   {
      // Splitting on every comma gives, for example, {"A=1","B=2"} from "A=1,B=2". A value that
      // contains a comma would become two entries, and repeated pairs merge into one.
      return new HashSet(Arrays.asList(encoded.split(",")));
   }

}
