// Stand-in for the inventory service's tagging service (outside code): categories, tags and their attachments to objects, in memory.
package com.vmware.vim.inventoryservice.standin;

import com.vmware.vim.binding.dataservice.tagging.Category;
import com.vmware.vim.binding.dataservice.tagging.CategoryInfo;
import com.vmware.vim.binding.dataservice.tagging.Tag;
import com.vmware.vim.binding.dataservice.tagging.TagInfo;
import com.vmware.vim.binding.dataservice.tagging.TagManager;
import com.vmware.vim.binding.impl.dataservice.tagging.CategoryInfoImpl;
import com.vmware.vim.binding.impl.dataservice.tagging.TagInfoImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The tag manager ("tagManager"): makes categories and their tags (served by the same adapter
 * server, under ids "urn:vmomi:InventoryService&lt;Type&gt;:&lt;uuid&gt;:GLOBAL") and keeps which
 * objects each tag is attached to. Category names are unique (case ignored), and so are tag
 * names within a category.
 */
public class TagManagerMo extends ManagedObjectBase implements TagManager {
   private final AdapterServer _adapterServer;
   private final Map<String, CategoryMo> _categories = new LinkedHashMap<>();
   private final Map<String, TagMo> _tags = new LinkedHashMap<>();

   public TagManagerMo(AdapterServer adapterServer) {
      super("tagManager", adapterServer);
      _adapterServer = adapterServer;
   }

   @Override
   public synchronized void enumerateCategories(ManagedObjectReference scope,
         Future<ManagedObjectReference[]> result) {
      List<ManagedObjectReference> refs = new ArrayList<>();
      for (CategoryMo c : _categories.values()) {
         if (scope == null || scope.equals(c._info.getScope())) {
            refs.add(c._getRef());
         }
      }
      result.set(refs.toArray(new ManagedObjectReference[0]));
   }

   @Override
   public synchronized void enumerateTags(ManagedObjectReference scope,
         Future<ManagedObjectReference[]> result) {
      List<ManagedObjectReference> refs = new ArrayList<>();
      for (TagMo t : _tags.values()) {
         if (scope == null || scope.equals(_categories.get(t._category.getValue())._info.getScope())) {
            refs.add(t._getRef());
         }
      }
      result.set(refs.toArray(new ManagedObjectReference[0]));
   }

   @Override
   public synchronized void createCategory(CategoryInfo info, ManagedObjectReference scope,
         Future<ManagedObjectReference> result) {
      for (CategoryMo c : _categories.values()) {
         if (c._info.getName().equalsIgnoreCase(info.getName())) {
            throw invalid("Category " + info.getName() + " exists");
         }
      }
      CategoryMo category = new CategoryMo(id("InventoryServiceCategory"), copy(info));
      category._info.setScope(scope);
      _categories.put(category._getRef().getValue(), category);
      _adapterServer.registerManagedObject(category);
      result.set(category._getRef());
   }

   @Override
   public synchronized void attachTagsToObject(URI objectUri, ManagedObjectReference[] tags,
         Future<Void> result) {
      for (ManagedObjectReference ref : tags) {
         tag(ref)._attached.add(objectUri);
      }
      result.set();
   }

   @Override
   public synchronized void queryAttachedObjects(ManagedObjectReference tag, Future<URI[]> result) {
      result.set(tag(tag)._attached.toArray(new URI[0]));
   }

   private TagMo tag(ManagedObjectReference ref) {
      TagMo tag = ref != null ? _tags.get(ref.getValue()) : null;
      if (tag == null) {
         throw new ManagedObjectNotFound(ref);
      }
      return tag;
   }

   private String id(String type) {
      return "urn:vmomi:" + type + ":" + UUID.randomUUID() + ":GLOBAL";
   }

   private static InvalidArgument invalid(String message) {
      InvalidArgument fault = new InvalidArgument();
      fault.setMessage(message);
      return fault;
   }

   private static String[] add(String[] values, String value) {
      Set<String> all = new LinkedHashSet<>(values != null ? Arrays.asList(values) : List.of());
      all.add(value);
      return all.toArray(new String[0]);
   }

   private static CategoryInfoImpl copy(CategoryInfo info) {
      CategoryInfoImpl c = new CategoryInfoImpl();
      c.setName(info.getName());
      c.setDescription(info.getDescription());
      c.setCardinality(info.getCardinality());
      c.setAssociableEntityType(info.getAssociableEntityType());
      c.setScope(info.getScope());
      c.setUsedBy(info.getUsedBy());
      return c;
   }

   private static TagInfoImpl copy(TagInfo info) {
      TagInfoImpl t = new TagInfoImpl();
      t.setName(info.getName());
      t.setDescription(info.getDescription());
      t.setUsedBy(info.getUsedBy());
      return t;
   }

   /** A category, served by the adapter server. */
   private final class CategoryMo extends ManagedObjectBase implements Category {
      private CategoryInfoImpl _info;

      CategoryMo(String id, CategoryInfoImpl info) {
         super(id, _adapterServer);
         _info = info;
      }

      @Override
      public void getInfo(Future<CategoryInfo> result) {
         synchronized (TagManagerMo.this) {
            result.set(copy(_info));
         }
      }

      @Override
      public void updateInfo(CategoryInfo info, Future<Void> result) {
         synchronized (TagManagerMo.this) {
            ManagedObjectReference scope = _info.getScope();
            _info = copy(info);
            _info.setScope(scope);
         }
         result.set();
      }

      @Override
      public void createTag(TagInfo info, Future<ManagedObjectReference> result) {
         synchronized (TagManagerMo.this) {
            for (TagMo t : _tags.values()) {
               if (t._category.equals(_getRef()) && t._info.getName().equalsIgnoreCase(info.getName())) {
                  throw invalid("Tag " + info.getName() + " exists in " + _info.getName());
               }
            }
            TagMo tag = new TagMo(id("InventoryServiceTag"), copy(info), _getRef());
            _tags.put(tag._getRef().getValue(), tag);
            _adapterServer.registerManagedObject(tag);
            result.set(tag._getRef());
         }
      }

      @Override
      public void addToUsedBy(String usedBy, Future<Void> result) {
         synchronized (TagManagerMo.this) {
            _info.setUsedBy(add(_info.getUsedBy(), usedBy));
         }
         result.set();
      }
   }

   /** A tag, served by the adapter server. */
   private final class TagMo extends ManagedObjectBase implements Tag {
      private final TagInfoImpl _info;
      private final ManagedObjectReference _category;
      private final Set<URI> _attached = new LinkedHashSet<>();

      TagMo(String id, TagInfoImpl info, ManagedObjectReference category) {
         super(id, _adapterServer);
         _info = info;
         _category = category;
      }

      @Override
      public void getInfo(Future<TagInfo> result) {
         synchronized (TagManagerMo.this) {
            result.set(copy(_info));
         }
      }

      @Override
      public void getCategory(Future<ManagedObjectReference> result) {
         result.set(_category);
      }

      @Override
      public void addToUsedBy(String usedBy, Future<Void> result) {
         synchronized (TagManagerMo.this) {
            _info.setUsedBy(add(_info.getUsedBy(), usedBy));
         }
         result.set();
      }
   }
}
