/*
 * Prints the JVM's default locale, e.g. en_US, as the file modifier, using the tagged server
 * message when available and fixed text otherwise.
 */
package psdi.util;

import java.util.Locale;

import psdi.server.MXServer;

public class Country {
  public static void main(String[] args) {
    Locale l = Locale.getDefault();
    
    // The locale string fills the message placeholder.
    java.lang.Object param_msg[] = {l.toString()};
    String msg_from_maxmessages = null;
    try {
      if (MXServer.getMXServer().getMaxMessageCache() != null) {
        msg_from_maxmessages = MXServer.getMXServer().getMaxMessageCache().
            getTaggedMessage("system", "country01").getMessage(param_msg);
      }
    }
    catch (Exception e) {
    }
    finally {
      if (msg_from_maxmessages == null) {
        msg_from_maxmessages = "BMXAA6873I - The file modifier for this locale is " + l + ".";
      }
    }    
    
    System.out.println(msg_from_maxmessages);
  }

}
