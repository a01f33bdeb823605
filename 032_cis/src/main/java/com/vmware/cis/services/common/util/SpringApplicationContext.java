package com.vmware.cis.services.common.util;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.aop.framework.autoproxy.AbstractAutoProxyCreator;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring application context. Provides access to application context
 */
public class SpringApplicationContext implements ApplicationContextAware {
   private static SpringApplicationContext _instance =
         new SpringApplicationContext();

   private ApplicationContext _appContext;
   private AbstractAutoProxyCreator _proxyCreator;
   private AtomicLong _proxyCounter;

   private SpringApplicationContext() {
   }

   public static SpringApplicationContext getInstance() {
      return _instance;
   }

   @Override
   public void setApplicationContext(ApplicationContext context)
         throws BeansException {
      // A new context clears the cached proxy creator and restarts the name counter, so later
      // proxies come only from this context.
      _appContext = context;
      _proxyCreator = null;
      _proxyCounter = new AtomicLong();
   }

   public ApplicationContext getApplicationContext() {
      return _appContext;
   }

   /**
    * If there's a context, creates a proxy for the given object using the
    * context's auto-proxy creator; without a context the object is returned
    * as is. Fails if the context has no auto-proxy creator.
    */
   public <T> T maybeCreateProxy(T o) {
      if (_appContext == null) {
         return o;
      }
      // The auto-proxy creator is looked up once per context and reused for every later proxy.
      if (_proxyCreator == null) {
         Object[] proxyCreators =
               _appContext.getBeansOfType(AbstractAutoProxyCreator.class)
                     .values().toArray();
         if (proxyCreators == null || proxyCreators.length == 0) {
            throw new AssertionError(
                  "Spring application context must have auto-proxy creator bean");
         }
         // Use first auto-proxy creator
         _proxyCreator = (AbstractAutoProxyCreator) proxyCreators[0];
      }

      // Unique bean name per proxied object
      String name = "_internal_name#" + _proxyCounter.getAndIncrement();
      // Each call passes a distinct bean name, for example _internal_name#0 and then
      // _internal_name#1.
      return (T) _proxyCreator.postProcessAfterInitialization(o, name);
   }
}
