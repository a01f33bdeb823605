/*
 * Holds one object's authorization record: its id, parent and alternate parent links, a resolved
 * id, a deleted flag, provider and product strings, root element namespace and local name, and an
 * owner principal. Every field is public and mutable; only id and deleted have setters, so other
 * fields are assigned directly.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.Principal;

/**
 * 1. ID: id of the object that provides the AuthInfo.
 *  2. Parent: id of the parent in the auth anchor chain.
 *  3. AltParent : alternate parent of the object, outside the
 *  regular parent chain.
 */
public class AuthInfo {
    public String _id;
    public  String  _parent;
    public  String _altParent;
    public  String _resolvedId;
    /**
     * Starts false, so a newly built record is not deleted until setDeleted(true) is called.
     */
    public boolean _isDeleted = false;
    public String _providerUuid;
    public String _product;
    public String         _rootElemNamespace;
    public String         _rootElemLocalName;
    public Principal          _owner;

    public String getId() {
        return _id;
    }
    
    public void setId(String id){
        _id = id;
    }
    
    public String getParent() {
        return _parent;
    }

    public String getAltParent() {
        return _altParent;
    }

    public String getResolvedId() {
        return _resolvedId;
    }

    public boolean isDeleted() {
        return _isDeleted;
    }
    
    public void setDeleted(boolean deleted){
       _isDeleted = deleted;
    }

    public String getProviderUuid() {
        return _providerUuid;
    }

    public String getProduct() {
        return _product;
    }

    public String getRootElemNamespace() {
        return _rootElemNamespace;
    }

    public String getRootElemLocalName() {
        return _rootElemLocalName;
    }

    public Principal getOwner() {
        return _owner;
    }

    @Override
    public String toString() {
        // Joins every field into one string, and a null field prints as the text null, for
        // logging.
        return "id: " + _id + " parent: " + _parent + " altparent: " + _altParent + "resolved:" + _resolvedId
                + " deleted:" + _isDeleted + " providerUuid:" + _providerUuid + " product:" + _product
                + " rootElemNS: " + _rootElemNamespace + " rootElemLocalName:" + _rootElemLocalName
                + " owner:" + _owner;
    }
}
