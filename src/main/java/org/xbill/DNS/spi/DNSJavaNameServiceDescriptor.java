/*
 * Describes the "dns" name-service type; a single proxy built when the class loads forwards every
 * NameService call to a DNSJavaNameService acting as its invocation handler.
 */
package org.xbill.DNS.spi;

import java.lang.reflect.Proxy;

import sun.net.spi.nameservice.NameService;
import sun.net.spi.nameservice.NameServiceDescriptor;

public class DNSJavaNameServiceDescriptor implements NameServiceDescriptor {
   private static NameService nameService;

   static {
      // Exposes DNSJavaNameService through a proxy implementing NameService.
      ClassLoader loader = NameService.class.getClassLoader();
      nameService = (NameService)Proxy.newProxyInstance(loader, new Class[]{NameService.class}, new DNSJavaNameService());
   }

   /**
    * Returns the same shared proxy on every call, not a new service per request.
    */
   public NameService createNameService() {
      return nameService;
   }

   public String getProviderName() {
      return "";
   }

   public String getType() {
      return "dns";
   }
}
