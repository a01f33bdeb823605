/*
 * Holds one license file: its hash, name, text content and a list of string pair properties, as
 * passed to addLicenseFiles and returned by getLicenseFiles of the storage DAO. The setters and
 * the full constructor keep the references they are given, so a caller that later changes the
 * property list also changes this object. An instance built with the no-arg constructor has every
 * field null until its setters run.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.List;

public class LicenseFile {
    /**
     * Constructor.
     */
    public LicenseFile() {}

    public LicenseFile(String hash, String name, String content, List<Pair<String, String>> props) {
        _hash = hash;
        _name = name;
        _content = content;
        _properties = props;
    }

    /**
     * Get license file hash.
     *
     * @return
     *      license file hash
     */
    public String getHash() {
        return _hash;
    }

    /**
     * Set license file hash.
     *
     * @param hash
     */
    public void setHash(String hash) {
        _hash = hash;
    }

    /**
     * Get license file name.
     *
     * @return
     *      license file name
     */
    public String getName() {
        return _name;
    }

    /**
     * Set license file name.
     *
     * @param name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Get license file content.
     *
     * @return
     *      license file content
     */
    public String getContent() {
        return _content;
    }

    /**
     * Set license file content.
     *
     * @param content
     */
    public void setContent(String content) {
        _content = content;
    }

    public List<Pair<String, String>> getProperties() {
        return _properties;
    }

    /**
     * Stores the list itself rather than a copy; passing null leaves the object with no
     * properties.
     */
    public void setProperties(List<Pair<String, String>> props) {
        _properties = props;
    }

    @Override
    public String toString() {
        StringBuilder objString = new StringBuilder(200);
        objString.append("(license.LicenseFile) {\n");
        objString.append("   ");
        objString.append("hash = ");
        objString.append(getHash());
        objString.append(",\n");
        objString.append("   ");
        objString.append("name = ");
        objString.append(getName());
        objString.append(",\n");
        objString.append("   ");
        // The content is printed in full, so a large file makes an equally large string.
        objString.append("content = ");
        objString.append(getContent());
        objString.append("\n}");
        // The property list is rendered by its own toString after the content block; a null list
        // prints as "null".
        objString.append(getProperties());
        objString.append("\n}");
        return objString.toString();
    }

    private String _hash;
    private String _name;
    private String _content;
    private List<Pair<String, String>> _properties;
}
