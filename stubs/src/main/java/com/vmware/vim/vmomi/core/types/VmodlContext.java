// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.core.types.VmodlContext (outside code).
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.exception.VmodlAlreadyLoadedException;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The vmodl binding packages a program works with (e.g. "com.vmware.vim.binding.lookup"): their
 * types (binding classes carrying vmodl.wsdlName) and versions (markers carrying
 * evdatix.versionId), found on the class path under each package. One global context collects
 * the packages given to {@link #initContext}; {@link #createContext} makes a separate one.
 */
public final class VmodlContext {
   private static final VmodlContext GLOBAL = new VmodlContext();

   private final Set<String> _packages = new LinkedHashSet<>();
   private VmodlTypeMap _typeMap;
   private VmodlVersionMap _versionMap;

   private VmodlContext() {
   }

   public static VmodlContext initContext(String[] packages) {
      return initContext(packages, true);
   }

   /**
    * Adds the packages to the global context and returns it. Types are read on first use, so
    * lazyInit changes nothing here.
    *
    * @throws VmodlAlreadyLoadedException if a package is in the global context already
    */
   public static VmodlContext initContext(String[] packages, boolean lazyInit) {
      synchronized (GLOBAL) {
         for (String p : packages) {
            if (GLOBAL._packages.contains(p)) {
               throw new VmodlAlreadyLoadedException("Vmodl package already loaded: " + p);
            }
         }
         GLOBAL.add(packages);
      }
      return GLOBAL;
   }

   public static VmodlContext getContext() {
      return GLOBAL;
   }

   public static VmodlContext createContext(String[] packages) {
      VmodlContext context = new VmodlContext();
      context.add(packages);
      return context;
   }

   public synchronized VmodlTypeMap getEvdatixTypeMap() {
      load();
      return _typeMap;
   }

   public synchronized VmodlVersionMap getEvdatixVersionMap() {
      load();
      return _versionMap;
   }

   private synchronized void add(String[] packages) {
      Collections.addAll(_packages, packages);
      _typeMap = null;
      _versionMap = null;
   }

   private void load() {
      if (_typeMap != null) {
         return;
      }
      List<Class<?>> types = new ArrayList<>();
      List<Class<?>> versions = new ArrayList<>();
      for (String p : _packages) {
         for (Class<?> c : classesUnder(p)) {
            if (c.isAnnotationPresent(wsdlName.class)) {
               types.add(c);
            } else if (c.isAnnotationPresent(evdatix.versionId.class)) {
               versions.add(c);
            }
         }
      }
      _typeMap = new VmodlTypeMap(types);
      _versionMap = new VmodlVersionMap(versions);
   }

   /** The classes of a package and its sub-packages on the class path (directories and jars). */
   private static List<Class<?>> classesUnder(String pkg) {
      String path = pkg.replace('.', '/');
      Set<String> names = new LinkedHashSet<>();
      ClassLoader loader = VmodlContext.class.getClassLoader();
      try {
         Enumeration<URL> roots = loader.getResources(path);
         while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
               collect(new File(root.toURI()), pkg, names);
            } else if ("jar".equals(root.getProtocol())) {
               try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                  for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                     String n = e.nextElement().getName();
                     if (n.startsWith(path + "/") && n.endsWith(".class")) {
                        names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                     }
                  }
               }
            }
         }
      } catch (IOException | URISyntaxException e) {
         throw new IllegalArgumentException("Cannot read vmodl package " + pkg, e);
      }
      List<Class<?>> classes = new ArrayList<>();
      for (String name : names) {
         try {
            classes.add(Class.forName(name, false, loader));
         } catch (ClassNotFoundException | LinkageError e) {
            // not a loadable binding class
         }
      }
      return classes;
   }

   private static void collect(File dir, String pkg, Set<String> names) {
      File[] files = dir.listFiles();
      if (files == null) {
         return;
      }
      for (File f : files) {
         String n = f.getName();
         if (f.isDirectory()) {
            collect(f, pkg + "." + n, names);
         } else if (n.endsWith(".class")) {
            names.add(pkg + "." + n.substring(0, n.length() - 6));
         }
      }
   }
}
