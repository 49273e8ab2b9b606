package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.IMailServerType;

/**
 * A mail server type describes the type of mail server, and can be associated with many mail servers. The flavorClass
 * names the class that implements the server-specific behaviour for this type.
 */
public class MailServerType extends DomainObject implements IMailServerType
{
   private static final long serialVersionUID = -39663900140269386L;

   private String            name;
   private String            flavorClass;

   /**
    * @return the name
    */
   public String getName()
   {
      return name;
   }

   /**
    * @param name
    *           the name to set
    */
   public void setName(String name)
   {
      this.name = name;
   }

   public String getFlavorClass()
   {
      return flavorClass;
   }

   
   public void setFlavorClass(String flavorClass)
   {
      this.flavorClass = flavorClass;
   }

   /**
    * The type is the name itself; there is no separate type field, so renaming a type changes its
    * type value.
    */
   public String getType()
   {
      return getName();
   }

}
