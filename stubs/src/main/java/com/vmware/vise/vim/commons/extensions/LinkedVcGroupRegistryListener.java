// Stand-in for the UI platform listener interface com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistryListener (outside code).
package com.vmware.vise.vim.commons.extensions;

import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;

import javax.servlet.http.HttpSession;

/** Told of each group added to or removed from a registry. */
public interface LinkedVcGroupRegistryListener {

   void onGroupEvent(Event event);

   /** One change of a registry: the group, the tag (if any), the session and the operation. */
   class Event {

      /** What happened to the group. */
      public enum GroupOp {
         add,
         remove
      }

      private final LinkedVcGroup _linkedVcGroup;
      private final String _tagId;
      private final HttpSession _session;
      private final GroupOp _op;

      public Event(LinkedVcGroup linkedVcGroup, String tagId, HttpSession session, GroupOp op) {
         _linkedVcGroup = linkedVcGroup;
         _tagId = tagId;
         _session = session;
         _op = op;
      }

      public LinkedVcGroup getLinkedVcGroup() {
         return _linkedVcGroup;
      }

      public String getTagId() {
         return _tagId;
      }

      public HttpSession getSession() {
         return _session;
      }

      public GroupOp getOp() {
         return _op;
      }
   }
}
