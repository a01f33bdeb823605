// Stand-in for the vAPI CIS session binding types com.vmware.cis.SessionTypes (outside code).
package com.vmware.cis;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

import java.util.Calendar;

/**
 * Types of the <code>com.vmware.cis.session</code> service.
 */
public interface SessionTypes {
    String _VAPI_SERVICE_ID = "com.vmware.cis.session";

    /**
     * A session: its user and when it was created and last used.
     */
    final class Info extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private String user;
        private Calendar createdTime;
        private Calendar lastAccessedTime;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public Calendar getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(Calendar createdTime) {
            this.createdTime = createdTime;
        }

        public Calendar getLastAccessedTime() {
            return lastAccessedTime;
        }

        public void setLastAccessedTime(Calendar lastAccessedTime) {
            this.lastAccessedTime = lastAccessedTime;
        }

        @Override
        public StructType _getType() {
            return SessionDefinitions.info;
        }
    }
}
