/*
 * Mutable health entry for one component. Its status drops to the worst child added, and it can
 * rise again when a worse child entry is replaced by a better one. Children are kept by component
 * id, so a second entry for the same id replaces the first. All public HealthImpl methods are
 * synchronized on the instance, and setting a message or message id restamps the set time.
 */
package com.vmware.cis.license.embedded.server.common.health.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.embedded.server.common.health.Health;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthImpl implements Health {
   
   /**
    * Plain id and name pair; the id is the key used to store child health entries.
    */
   public static class ComponentImpl implements Component {
      private final String _id;
      private final String _name;
      
      public ComponentImpl(String id, String name) {
         _id = id;
         _name = name;
      }

      @Override
      public String getId() {
         return _id;
      }

      @Override
      public String getName() {
         return _name;
      }
   }

   private Component _component;
   private Status _status;
   private String _messageID;
   private String _message;
   private ArrayList<String> _params;
   private Level _level;
   private String _time;
   private Map<String, Health> _subcompHealth;
   
   /**
    * Starts green at normal level, with an empty message id and text, no params, and the set time
    * taken now through DateUtil.formatISODate.
    */
   public HealthImpl(Component component) {

      _component = component;
      _status = Status.GREEN;
      _level = Level.NORMAL;
      _messageID = "";
      _message = "";
      _params = new ArrayList<String>();
      _time = DateUtil.formatISODate(new Date());
      _subcompHealth = new HashMap<String, Health>();
   }
   
   public HealthImpl(Component component, Status status, Level level,
         String messageID, String message) {

      _component = component;
      _status = status;
      _level = level;
      _messageID = messageID;
      _message = message;
      _params = new ArrayList<String>();
      _time = DateUtil.formatISODate(new Date());
      _subcompHealth = new HashMap<String, Health>();
   }

   @Override
   public synchronized Component getComponent() {

      return _component;
   }

   @Override
   public synchronized Status getStatus() {

      return _status;
   }

   public synchronized void setStatus(Status status) {

      _status = status;
   }

   @Override
   public synchronized Level getLevel() {

      return _level;
   }

   public synchronized void setLevel(Level level) {

      _level = level;
   }

   @Override
   public synchronized String getMessageID() {

      return _messageID;
   }

   public synchronized void setMessageID(String messageID) {

      _messageID = messageID;
      _time = DateUtil.formatISODate(new Date());
   }

   @Override
   public synchronized String getMessage() {

      return _message;
   }

   public synchronized void setMessage(String messageID, String message) {

      _messageID = messageID;
      _message = message;
      _time = DateUtil.formatISODate(new Date());
   }

   /**
    * Returns the internal list itself, so params added later show up in a list already handed out.
    */
   @Override
   public synchronized List<String> getMessageParams() {

      return _params;
   }

   public synchronized void addMessageParams(String param) {

      this._params.add(param);
   }

   @Override
   public synchronized String getMessageSetTime() {

      return _time;
   }

   /**
    * Returns a fresh copy in HashMap order, which is not fixed.
    */
   @Override
   public synchronized List<Health> getSubcomponentHealth() {

      return new ArrayList<Health>(_subcompHealth.values());
   }

   /**
    * Null is ignored. A worse child (lower ordinal) passes both its status and its level to this
    * entry, so a GREEN root given a RED child becomes RED. A better child may raise the status
    * through updateHealthIfRequired, while an equal child is only stored. The child must carry a
    * component, because its id is the map key.
    */
   public synchronized void addSubcomponentHealth(Health subCompHealth) {

      if (subCompHealth == null) {
         return;
      }
      if (subCompHealth.getStatus().compareTo(_status) < 0) {
         _status = subCompHealth.getStatus();
         _level = subCompHealth.getLevel();
      } else if (subCompHealth.getStatus().compareTo(_status) > 0) {
         updateHealthIfRequired(subCompHealth);
      }

      // Storing comes after the status check because updateHealthIfRequired still needs the old
      // entry for this id.
      _subcompHealth.put(subCompHealth.getComponent().getId(), subCompHealth);
   }

   /**
    * Raises the status only when the replaced entry was worse than its replacement and sat at the
    * current status; the level keeps its value. For example, take a root at RED with children A at
    * RED and B at YELLOW. A new GREEN entry for A finds that B is not RED, so the root becomes
    * YELLOW. Had B been RED, the root would stay RED.
    */
   private void updateHealthIfRequired(Health newScHealth) {
      String scId = newScHealth.getComponent().getId();
      if (_subcompHealth.containsKey(scId)) {
         Health oldScHealth = _subcompHealth.get(scId);
         if (oldScHealth.getStatus().compareTo(newScHealth.getStatus()) < 0 &&
             oldScHealth.getStatus().compareTo(_status) == 0) {
            boolean updateHealth = true;
            Status newStatus = newScHealth.getStatus();
            // The entry being replaced is skipped. Any other child at the current status keeps
            // that status; otherwise the status rises no higher than the worst remaining child.
            for (Health thatScHealth: this.getSubcomponentHealth()) {
               if (thatScHealth.getComponent().getId().equals(scId)) {
                  continue;
               }
               if (thatScHealth.getStatus().compareTo(_status) == 0) {
                  updateHealth = false;
               }
               if (thatScHealth.getStatus().compareTo(newStatus) < 0) {
                  newStatus = thatScHealth.getStatus();
               }
            }
            if (updateHealth) {
               _status = newStatus;
            }
         }
      }
   }
}
