/*
 * Maps an environment index to a sign-up link string, where the value "0" marks that environment
 * as disabled.
 */
package com.daltatro.etnamobile.android.entities;

import java.util.List;

public class SignUpLinkSettings
{
   private static final String DISABLED = "0";
   private List<String> environments;

   /**
    * Any exception, such as a null list or an index out of range, yields false.
    */
   public boolean isEnabledFor(int appEnvironmentSelected)
   {
      try
      {
         String link = environments.get(appEnvironmentSelected);
         return !link.equals(DISABLED);
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public String getFor(int appEnvironmentSelected)
   {
      try
      {
         return environments.get(appEnvironmentSelected);
      }
      catch (Exception e)
      {
         return "";
      }
   }
}
