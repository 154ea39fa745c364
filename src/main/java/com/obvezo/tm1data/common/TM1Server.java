/*
 * Holds a server name plus namespace, user and password for one TM1 connection, and offers static
 * checks and formatting for connection structures built by StructureHelper. Credentials can be set
 * from plain strings or copied out of a structure by tag, while the server name is set only by a
 * constructor. Equality and hashing cover all four fields, password included.
 */
package com.obvezo.tm1data.common;

import com.obvezo.framework.common.core.Structure;

import java.util.Objects;

/** TM1 server name and connection credentials. */
public final class TM1Server {
   private String name;
   private String namespace;
   private String userName;
   private String password;

   /**
    * Starts the credentials as empty strings rather than null, so equals can compare these fields.
    */
   public TM1Server(String serverName) {
      name = serverName;
      namespace = "";
      userName = "";
      password = "";
   }

   public TM1Server(String serverName, String namespace, String userName, String pwd) {
      this.name = serverName;
      setAllAttributes(namespace, userName, pwd);
   }

   /**
    * Reads by tag through getStringAttribute, so a null credential or a missing tag sets that
    * field to ""; the server name stays unchanged.
    */
   public void setAllAttributes(Structure credential) {
      String namespace = StructureHelper.getStringAttribute(credential, StructureHelper.NAMESPACE_TAG);
      String userName = StructureHelper.getStringAttribute(credential, StructureHelper.USER_NAME_TAG);
      String pwd = StructureHelper.getStringAttribute(credential, StructureHelper.PASSWROD_TAG);

      setAllAttributes(namespace, userName, pwd);
   }

   public void setAllAttributes(String namespace, String userName, String pwd)
   {
      setNamespace(namespace);
      setUser(userName);
      setPassword(pwd);
   }

   /**
    * Server name and user name must be non-empty, while an empty namespace is accepted.
    */
   public static boolean validConnection(Structure connection) {
      String srvName = StructureHelper.getStringAttribute(connection, StructureHelper.SERVER_NAME_TAG);
      String namespace = StructureHelper.getStringAttribute(connection, StructureHelper.NAMESPACE_TAG);
      String userName = StructureHelper.getStringAttribute(connection, StructureHelper.USER_NAME_TAG);

      if(srvName == null || srvName.length() == 0 || namespace == null || userName == null || userName.length() == 0)
      {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Joins server, namespace and user with colons and leaves out the password; for example server
    * "srv", empty namespace and user "bob" give "srv::bob".
    */
   public static String ConnectionToString(Structure connectionStruc) {
      String srvName = StructureHelper.getStringAttribute(connectionStruc, StructureHelper.SERVER_NAME_TAG);
      String namespace = StructureHelper.getStringAttribute(connectionStruc, StructureHelper.NAMESPACE_TAG);
      String userName = StructureHelper.getStringAttribute(connectionStruc, StructureHelper.USER_NAME_TAG);
      return srvName + ":" +namespace + ":" + userName;
   }

   public void setUser(String name) { userName = name; }
   public void setPassword(String pass) { this.password = pass; }
   public String getServeName() { return name; }
   public String getUserName() { return userName; }
   public String getPassword() { return password; }

   @Override
   public String toString() {
      return name;
   }

   /**
    * The password is part of equality, so the same server and user with different passwords are
    * unequal.
    */
   @Override
   public boolean equals(Object other) {
      if(other == null) { return false; }
      if(other == this) { return true; }
      if(other instanceof TM1Server){
         TM1Server otherServer = (TM1Server) other;
         return  (this.name.equals(otherServer.getServeName()) && this.namespace.equals(otherServer.getNamespace()) &&
               this.userName.equals(otherServer.getUserName()) && this.password.equals(otherServer.getPassword()));
      }else{
         return false;
      }
   }

   /**
    * Built from the same four fields as equals, so equal servers share a hash code.
    */
   @Override
   public int hashCode() {
      return Objects.hash(name, namespace, userName, password);
   }

   public String getNamespace() {
      return namespace;
   }

   public void setNamespace(String namespace) {
      this.namespace = namespace;
   }
}
