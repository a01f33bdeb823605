/*
 * Identifies a licensed entity by an id plus an optional scope, and serves as the key type for
 * entity filters and removal in license storage. A null scope and an empty scope count as the
 * same, and equals and hashCode keep that rule consistent.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

import com.vmware.cis.license.common.misc.Util;

public class LicenseEntityIdentification {

    private String _entityId;
    private String _scope;

    public LicenseEntityIdentification(String entityId, String scope) {
        _entityId = entityId;
        _scope = scope;
    }

    public String getEntityId() {
        return _entityId;
    }

    public String getScope() {
        return _scope;
    }

    @Override
    public String toString() {
        StringBuilder objString = new StringBuilder(160);
        objString.append("(license.LicenseEntityIdentification) {\n");
        objString.append("   ");
        objString.append("entityId = ");
        objString.append(getEntityId());
        objString.append(",\n");
        objString.append("   ");
        objString.append("scope = ");
        objString.append(getScope());
        objString.append("\n}");
        return objString.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof LicenseEntityIdentification)) {
            return false;
        }

        LicenseEntityIdentification other = (LicenseEntityIdentification)obj;
        // The entity id must match exactly; this comparison assumes the id is non-null.
        if(!_entityId.equals(other._entityId)) {
            return false;
        }

        // A null scope and an empty scope are treated alike, so ("h1", null) equals ("h1", ""),
        // while ("h1", "a") equals neither of them.
        if(Util.isNullOrEmpty(_scope)) {
            if(!Util.isNullOrEmpty(other._scope)) {
                return false;
            }
        } else if(!_scope.equals(other._scope)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = _entityId.hashCode();
        // The scope is mixed in only when non-empty, so ("h1", null) and ("h1", "") both hash to
        // "h1".hashCode(), matching equals.
        if(!Util.isNullOrEmpty(_scope)) {
            hashCode = hashCode * 31 + _scope.hashCode();
        }

        return hashCode;
    }
}
