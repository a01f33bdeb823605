/*
 * Static helpers for a license repository: search wrappers that query by object class plus
 * optional attribute filters, and codecs that turn arrays, key/value pair lists, license details
 * and subscription properties into single strings and back. The searches build either an
 * Attributes match or a SearchPredicate and call Repository.search. Only single attribute values
 * go into the Attributes match, so multi-valued filters fetch by object class first and then
 * narrow the results in memory. The string codecs share the separator constants: ',' between
 * items, ':' inside an item, and ';' between the two sections of license properties. Most encode
 * methods have a decode counterpart that splits on the same separators with limit -1, so empty
 * fields survive.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage.impl;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.AssetsSearchParameters;
import com.vmware.cis.license.embedded.server.common.SearchParameters;
import com.vmware.cis.license.embedded.server.common.repository.Attribute;
import com.vmware.cis.license.embedded.server.common.repository.Attributes;
import com.vmware.cis.license.embedded.server.common.repository.Name;
import com.vmware.cis.license.embedded.server.common.repository.Repository;
import com.vmware.cis.license.embedded.server.common.repository.RepositoryException;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;
import com.vmware.cis.license.embedded.server.common.repository.SearchResult;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.MyVMwareLicenseDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionDetailsEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds no state: every member is static, and the separator strings are the only shared data.
 */
public class RepositoryDaoUtil {

    /**
     * Used in place of a null side of a pair, so a null key or value is written as an empty field
     * and decodes back as "" rather than null.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Delimits items at the top level of every list codec. Item text that is not Base64-encoded
     * must not contain it, or decoding splits it into extra items. This covers string array
     * entries, license detail fields and the raw product-restrictions value.
     */
    private static final String SEPARATOR = ",";
    /**
     * Splits a key from its value inside a pair; the pair decoders require exactly two ':' parts
     * and throw IllegalArgumentException otherwise.
     */
    private static final String SEPARATOR_PAIR = ":";
    /**
     * Splits the three fields of each license details item (version, epoch millis, data); it is
     * the same character as SEPARATOR_PAIR but is used only in the details section.
     */
    private static final String SEPARATOR_METADATA = ":";
    /**
     * Divides the general-properties section from the license-details section;
     * decodeLicenseProperties reads only the first two ';' parts.
     */
    private static final String SEPARATOR_PROPERTIES = ";";

    /**
     * Matches on object class alone and delegates to the three-argument overload with a null
     * attribute list.
     */
    public static Collection<SearchResult> searchByObjectClass(
            Repository repository, String objClass)
            throws RepositoryException {
        return searchByObjectClass(repository, objClass, null);
    }

    /**
     * Uses the Attributes-map form of Repository.search with null names and empty search
     * parameters, so the only match criterion is the ObjectClass entry.
     */
    public static Collection<SearchResult> searchByObjectClass(
            Repository repository, String objClass, String[] attributesToReturn)
            throws RepositoryException {

        Attributes matchingAttributes = repository.buildAttributes();
        matchingAttributes.put("ObjectClass", objClass);

        Collection<SearchResult> searchResults =
                repository.search(
                        null, matchingAttributes, attributesToReturn, AssetsSearchParameters.EMPTY);

        return searchResults;
    }

    /**
     * Predicate form: the ObjectClass equality is applied in both branches, ANDed with
     * baseSearchPredicate when one is given. The caller's SearchParameters are passed through
     * unchanged.
     */
    public static Collection<SearchResult> searchByObjectClass(
              Repository repository, String objClass, SearchPredicate baseSearchPredicate, SearchParameters searchParameters, String[] attributeToReturn)
              throws RepositoryException {

          SearchPredicate objectClassSearchPredicate =
                  new SearchPredicate("ObjectClass", objClass, SearchPredicate.Operator.EQUALS);

          SearchPredicate searchPredicate = objectClassSearchPredicate;
          if (baseSearchPredicate != null) {
              searchPredicate = new SearchPredicate(baseSearchPredicate, objectClassSearchPredicate, SearchPredicate.Operator.AND);
          }

          return repository.search(searchPredicate, attributeToReturn, searchParameters);
      }

    /**
     * Filter values combine as OR. One value goes straight into the repository match. With two or
     * more, the repository is queried by object class only, and filterSearchResults keeps results
     * whose attribute equals any value. A null or empty array adds no attribute filter. Example:
     * {"A","B"} → query ObjectClass only, then keep entries whose attribute is "A" or "B".
     */
    public static Collection<SearchResult> searchByObjectClassAndAttributeAnyValue(
            Repository repository, String objClass, String filterAttributeId, String[] filterAttributeValues)
            throws RepositoryException {
        Attributes matchingAttributes = prepareSearchFilters(repository, objClass, filterAttributeId, filterAttributeValues);

        Collection<SearchResult> searchResults =
                repository.search(null, matchingAttributes, null, AssetsSearchParameters.EMPTY);

        return filterSearchResults(filterAttributeId, filterAttributeValues, searchResults);
    }

    /**
     * Applies the same split per map entry: single-valued entries join the repository match and
     * multi-valued ones are filtered afterwards. Attributes therefore combine as AND, and values
     * within one attribute as OR. The map must not be null, because the prepare step iterates it
     * before any null check.
     */
    public static Collection<SearchResult> searchByObjectClassAndMultipleAttributes(
            Repository repository, String objClass,
            Map<String, String[]> filterAttributeToValuesArray)
            throws RepositoryException {

        Attributes matchingAttributes =
                prepareSearchAttributesFromAttributesMap(repository, objClass, filterAttributeToValuesArray);

        Collection<SearchResult> searchResults =
                repository.search(null, matchingAttributes, null, AssetsSearchParameters.EMPTY);

        return filterSearchResults(filterAttributeToValuesArray, searchResults);
    }

    public static Collection<SearchResult> searchByNames(
            Repository repository, Name[] names)
            throws RepositoryException {

        // Looks objects up by name only, with no attribute match.
        return repository.search(names, null, null, AssetsSearchParameters.EMPTY);
    }

    public static Collection<SearchResult> searchByNames(
            Repository repository, Name[] names, String[] attributesToReturn)
            throws RepositoryException {

        return repository.search(names, null, attributesToReturn, AssetsSearchParameters.EMPTY);
    }

    /**
     * Returns null when the attribute is absent; attributes itself must be non-null.
     */
    public static String getAttributeValueOrNull(Attributes attributes,
            String attributeId) {

        Attribute attribute = attributes.get(attributeId);
        if (attribute != null) {
            return attribute.getValue();
        }

        return null;
    }

    /**
     * Parses a decimal epoch-millisecond string, the form convertDateToTimestamp writes. Null or
     * empty input gives null, and non-numeric text throws NumberFormatException. Example: "1000" →
     * one second after the epoch.
     */
    public static Date convertTimestampToDate(String timestampAsString) {

        if (Util.isNullOrEmpty(timestampAsString)) {
            return null;
        }

        return new Date(Long.parseLong(timestampAsString));
    }

    /**
     * Inverse of convertTimestampToDate: writes epoch milliseconds as a decimal string, and null
     * stays null.
     */
    public static String convertDateToTimestamp(Date date) {

        if (date == null) {
            return null;
        }

        return String.valueOf(date.getTime());
    }

    /**
     * Joins the values with ',', writing null or empty entries as empty fields, then cuts the
     * trailing ','. Example: {"a", null, "b"} → "a,,b," → "a,,b". Null or empty input gives "". A
     * value containing ',' comes back from decodeStringArray as several entries. {null} or {""}
     * encodes to "", which decodes to an empty array.
     */
    public static String encodeStringArray(String[] values) {

        StringBuilder builder = new StringBuilder();
        if (values == null || values.length == 0) {
            return builder.toString();
        }

        for (int i = 0; i < values.length; ++i) {

            String value = values[i];
            if (!Util.isNullOrEmpty(value)) {
                builder.append(value);
            }

            builder.append(SEPARATOR);
        }

        // Remove last SEPARATOR.
        return builder.substring(0, builder.lastIndexOf(SEPARATOR));
    }

    /**
     * Splits with limit -1 so empty fields are kept, trailing ones included: "a,," → {"a","",""}.
     * Null or empty input gives a zero-length array, not {""}.
     */
    public static String[] decodeStringArray(String valuesAsString) {

        if (Util.isNullOrEmpty(valuesAsString)) {
            return new String[0];
        }

        return valuesAsString.split(SEPARATOR, -1);
    }

    /**
     * Writes each pair as key ':' value ',' with each non-empty side Base64-encoded and null sides
     * left empty, then drops the final ','. Example: [("k","v"), ("x", null)] → "B(k):B(v),B(x):",
     * where B is the Base64 text. Base64 keeps any ':' or ',' inside keys and values from being
     * read as separators. Null or empty list gives "".
     */
    public static String encodeStringPairList(List<Pair<String, String>> properties) {

        StringBuilder builder = new StringBuilder();
        if (properties == null || properties.size() == 0) {
            return builder.toString();
        }

        for (Pair<String, String> property : properties) {

            String first = property.getFirst();
            first = ((first == null) ? EMPTY_STRING : first);

            String second = property.getSecond();
            second = ((second == null) ? EMPTY_STRING : second);

            if (first.length() > 0) {
                // getBytes() uses the platform default charset, and decodeStringPairList rebuilds
                // with new String(bytes), also the default. Non-ASCII text round-trips only under
                // the same charset.
                first = CodecUtil.encodeBase64(first.getBytes());
            }

            if (second.length() > 0) {
                second = CodecUtil.encodeBase64(second.getBytes());
            }

            builder.append(first).append(SEPARATOR_PAIR).append(second).append(SEPARATOR);
        }

        // Remove last SEPARATOR.
        return builder.substring(0, builder.lastIndexOf(SEPARATOR));
    }

    /**
     * Inverse of encodeStringPairList. Every comma-separated item must split into exactly two ':'
     * parts, or IllegalArgumentException is thrown. Empty parts decode to "", and null or empty
     * input gives an empty list. Example: "B(k):" → [("k", "")].
     */
    public static List<Pair<String, String>> decodeStringPairList(String listPairsAsString) {

        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        if (Util.isNullOrEmpty(listPairsAsString)) {
            return list;
        }

        String[] pairsAsString = listPairsAsString.split(SEPARATOR, -1);

        for (String pairAsString : pairsAsString) {

            String[] firstSecond = pairAsString.split(SEPARATOR_PAIR, -1);
            if (firstSecond == null || firstSecond.length != 2) {
                throw new IllegalArgumentException("Invalid pair string: "
                        + pairAsString);
            }

            String first = firstSecond[0];
            first = ((first.length() > 0) ? new String(CodecUtil.decodeBase64(first))
                    : EMPTY_STRING);

            String second = firstSecond[1];
            second = ((second.length() > 0) ? new String(CodecUtil.decodeBase64(second))
                    : EMPTY_STRING);

            list.add(new Pair<String, String>(first, second));
        }

        return list;
    }

    /**
     * Encodes a list of strings to base64 encoded string.
     * Note: If the list that is passed is null or empty, the method returns null
     * @param items
     * @return
     */
    public static String encodeStringListAsBase64EncodedString(List<String> items) {
        if(Util.isNullOrEmpty(items)) {
            return null;
        }
        // Reuses the array encoder, so items are comma-joined before Base64 and null items become
        // empty fields.
        return encodeStringArrayAsBase64EncodedString(items.toArray(new String[items.size()]));
    }

    /**
     * Encodes certain license properties into a single string. The license properties are a list of pairs
     * and a MyVMware licenses details.
     * @param generalProperties
     * @param myVMwareLicenseDetailsEntities
     * @return
     */
    public static String encodeLicenseProperties(List<Pair<String, String>> generalProperties,
                                                 MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities) {

        // The result has the shape "<pairs>;<details>", and ';' is written only when details
        // exist. With pairs only there is no ';', with details only the string starts with ';',
        // and with neither it is "". decodeLicenseProperties accepts all three shapes.
        StringBuilder builder = new StringBuilder();

        if(!Util.isNullOrEmpty(generalProperties)) {
            String encodedGeneralProperties = RepositoryDaoUtil.encodeStringPairList(generalProperties);
            builder.append(encodedGeneralProperties);
        }

        if(!Util.isNullOrEmpty(myVMwareLicenseDetailsEntities)) {
            builder.append(SEPARATOR_PROPERTIES);
            String encodedMyVMwareLicensesDetails = RepositoryDaoUtil
                    .encodeMyVMwareLicensesDetails(myVMwareLicenseDetailsEntities);
            builder.append(encodedMyVMwareLicensesDetails);
        }

        return builder.toString();
    }

    /**
     * Part 0 holds the pairs for decodeStringPairList and part 1, when present, holds the license
     * details; any later parts are ignored. Null or empty input gives an empty list and a
     * zero-length array, never null.
     */
    public static Pair<List<Pair<String, String>>, MyVMwareLicenseDetailsEntity[]>
                                                    decodeLicenseProperties(String encodedLicenseProperties) {

        if(Util.isNullOrEmpty(encodedLicenseProperties)) {
            return new Pair<>(new ArrayList<Pair<String, String>>(),
                    new MyVMwareLicenseDetailsEntity[0]);
        }

        String[] encodedPropertiesArr = encodedLicenseProperties.split(SEPARATOR_PROPERTIES, -1);

        String encodedGeneralProperties = encodedPropertiesArr[0];
        List<Pair<String, String>> generalProperties = RepositoryDaoUtil.decodeStringPairList(encodedGeneralProperties);

        MyVMwareLicenseDetailsEntity[] myVMwareLicensesDetailsEntities = new MyVMwareLicenseDetailsEntity[0];
        if(encodedPropertiesArr.length > 1) {
            String encodedMyVMwareLicensesDetails = encodedPropertiesArr[1];
            myVMwareLicensesDetailsEntities = decodeMyVMwareLicensesDetails(encodedMyVMwareLicensesDetails);
        }

        return new Pair<>(generalProperties, myVMwareLicensesDetailsEntities);
    }

    /**
     * Like encodeStringPairList, except that the product-restrictions value is stored unencoded.
     * Every other non-empty value is Base64-encoded, the expiration timestamp included. Null or
     * empty list gives "".
     */
    public static String encodeSubscriptionProperties(List<Pair<String, String>> properties) {
        StringBuilder builder = new StringBuilder();
        if (properties == null || properties.isEmpty()) {
            return builder.toString();
        }

        String productRestrictionsPropertyKey =
        		CloudSubscriptionUtil.buildCloudSubscriptionProductRestrictionsPropertyKey(); // its value is stored unencoded

        for (Pair<String, String> property : properties) {

            String propertyKey = property.getFirst();
            propertyKey = ((propertyKey == null) ? EMPTY_STRING : propertyKey);

            String propertyValue = property.getSecond();
            propertyValue = ((propertyValue == null) ? EMPTY_STRING : propertyValue);

            // Order matters: this check compares the plain key, and after the next block the key
            // is Base64 text that could no longer match.
            if (propertyValue.length() > 0 && !propertyKey.equals(productRestrictionsPropertyKey)) {
                propertyValue = CodecUtil.encodeBase64(propertyValue.getBytes());
            }

            if (propertyKey.length() > 0) {
            	propertyKey = CodecUtil.encodeBase64(propertyKey.getBytes());
            }

            builder.append(propertyKey).append(SEPARATOR_PAIR).append(propertyValue).append(SEPARATOR);
        }

        // Remove last SEPARATOR.
        return builder.substring(0, builder.lastIndexOf(SEPARATOR));
    }

   /**
    * Inverse of encodeSubscriptionProperties that also sorts the entries. The product-restrictions
    * value becomes the restrictions data, and the expiration value is parsed as a long for
    * DateUtil. All other pairs are returned as general properties, and entries with an empty key
    * field are skipped. Null or empty input gives an empty list with a null entity. Any other
    * input must carry a non-empty restrictions value, or IllegalArgumentException is thrown.
    */
   public static Pair<List<Pair<String, String>>, SubscriptionDetailsEntity>
                                                   decodeSubscriptionProperties(String encodedProperties) {

       if(Util.isNullOrEmpty(encodedProperties)) {
           return new Pair<>(new ArrayList<Pair<String, String>>(), null);
       }

       List<Pair<String, String>> decodedGeneralProperties = new ArrayList<>();
       SubscriptionDetailsEntity subscriptionDetailsEntity = null;
       String productRestrictionsData = null;
       Calendar expiration = null;

       String productRestrictionsPropertyKey =
    		   CloudSubscriptionUtil.buildCloudSubscriptionProductRestrictionsPropertyKey();
       String expirationPropertyKey =
    		   CloudSubscriptionUtil.buildCloudSubscriptionExpirationPropertyKey();

       String[] encodedKeyValues = encodedProperties.split(SEPARATOR, -1);
       for (String encodedKeyValue : encodedKeyValues) {
           String[] keyValueAsArray = encodedKeyValue.split(SEPARATOR_PAIR, -1);
           if (keyValueAsArray == null || keyValueAsArray.length != 2) {
               throw new IllegalArgumentException("Invalid pair string: " + encodedKeyValue);
           }

           String propertyKey = keyValueAsArray[0];
           if (propertyKey.length() > 0) {

        	   // The key is decoded first so that it can be compared with the plain property keys
        	   // below.
        	   propertyKey = new String(CodecUtil.decodeBase64(propertyKey));

               String propertyValue = keyValueAsArray[1];
               // The restrictions value was stored without Base64, so it is taken as is. Because
               // it is split on the same ',' and ':', it can contain neither.
               if (propertyValue.length() > 0 && !propertyKey.equals(productRestrictionsPropertyKey)) {
            	   propertyValue = new String(CodecUtil.decodeBase64(propertyValue));
               }

               if (propertyKey.equals(productRestrictionsPropertyKey)) {
                   if (propertyValue.length() > 0) {
                       productRestrictionsData = propertyValue;
                   }

               } else if (propertyKey.equals(expirationPropertyKey)) {
                   if (propertyValue.length() > 0) {
                       // The expiration value decodes to a decimal epoch-millisecond string;
                       // non-numeric text throws NumberFormatException.
                       expiration = DateUtil.getUtcCalendarFromTimestamp(Long.valueOf(propertyValue));
                   }

               } else {
                   decodedGeneralProperties.add(new Pair<String, String>(propertyKey, propertyValue));
               }
           }
       }

       // Expiration is optional but restrictions data is required. An entity is built only when
       // restrictions data was found, so the exception message always reads "Invalid restrictions:
       // null".
       if (productRestrictionsData != null) {
           subscriptionDetailsEntity = new SubscriptionDetailsEntity(productRestrictionsData, expiration);
           return new Pair<>(decodedGeneralProperties, subscriptionDetailsEntity);

       } else {
           throw new IllegalArgumentException("Invalid restrictions: " + productRestrictionsData);
       }
   }

    /**
     * Decodes a base64 encoded string into its string representation.
     * Note: If the encoded string that is passed is null or empty, the method returns null string
     * @param base64EncodedString
     * @return
     */
    public static String decodeBase64EncodedString(String base64EncodedString) {
        if(Util.isNullOrEmpty(base64EncodedString)) {
            return null;
        }

        try {
            // Decodes as UTF-8, unlike decodeStringPairList, which uses the platform default. It
            // matches the UTF-8 encoders encodeStringAsBase64EncodedString and
            // encodeStringArrayAsBase64EncodedString.
            return new String(CodecUtil.decodeBase64(base64EncodedString), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Since we are using the default UTF-8 encoding type, this exception should never occur.
            // The returned will be null in case this error occurs.
            return null;
        }
    }

    /**
     * Comma-joins the array via encodeStringArray, then Base64-encodes its UTF-8 bytes; null or
     * empty input gives null, not "". Example: {"a","b"} → Base64 of "a,b".
     * decodeBase64EncodedString followed by decodeStringArray gives back {"a","b"}.
     */
    public static String encodeStringArrayAsBase64EncodedString(String[] items) {
        if(Util.isNullOrEmpty(items)) {
            return null;
        }

        try {
            return CodecUtil.encodeBase64(encodeStringArray(items).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Since we are using the default UTF-8 encoding type, this exception should never occur.
            // The returned will be null in case this error occurs.
            return null;
        }
    }

    /**
     * Null or empty input gives null; otherwise the result is Base64 of the UTF-8 bytes, which
     * decodeBase64EncodedString reverses.
     */
    public static String encodeStringAsBase64EncodedString(String validString) {

        if(Util.isNullOrEmpty(validString)) {
            return null;
        }

        try {
            return CodecUtil.encodeBase64(validString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Since we are using the default UTF-8 encoding type, this exception should never occur.
            // The returned will be null in case this error occurs.
            return null;
        }
    }

    /**
     * Encodes the specific license properties excepting pairs.
     * @param myVMwareLicenseDetailsEntities
     * @return
     */
    private static String encodeMyVMwareLicensesDetails(
            MyVMwareLicenseDetailsEntity[] myVMwareLicenseDetailsEntities) {
        // Each entity becomes version ':' last-update millis ':' data ',', and the final ',' is
        // dropped. No field is Base64-encoded, so version and data must hold no ',', ':' or ';'.
        // The array must be non-empty: for an empty one lastIndexOf returns -1 and substring
        // throws. encodeLicenseProperties checks this before calling.
        StringBuilder builder = new StringBuilder();

        for(MyVMwareLicenseDetailsEntity myVMwareLicenseDetailsEntity : myVMwareLicenseDetailsEntities) {
            builder.append(myVMwareLicenseDetailsEntity.getVersion())
                    .append(SEPARATOR_METADATA)
                    .append(myVMwareLicenseDetailsEntity.getLastUpdateTimestamp().getTime())
                    .append(SEPARATOR_METADATA)
                    .append(myVMwareLicenseDetailsEntity.getData())
                    .append(SEPARATOR);
        }

        // Remove last SEPARATOR.
        return builder.substring(0, builder.lastIndexOf(SEPARATOR));
    }

    /**
     * Inverse of encodeMyVMwareLicensesDetails: each ','-item is split on ':' into version, epoch
     * millis and data, and the timestamp is rebuilt with new Date(long). Null or empty input gives
     * a zero-length array. Example: "2:1000:x" → entity with data "x", version "2" and lastUpdate
     * 1000 ms.
     */
    private static MyVMwareLicenseDetailsEntity[] decodeMyVMwareLicensesDetails(String encodedMyVMwareLicensesDetails) {
        if(Util.isNullOrEmpty(encodedMyVMwareLicensesDetails)) {
            return new MyVMwareLicenseDetailsEntity[0];
        }

        List<MyVMwareLicenseDetailsEntity> myVMwareLicensesDetailsEntities = new ArrayList<>();

        String[] encodedMyVMwareLicensesDetailsArr = encodedMyVMwareLicensesDetails.split(SEPARATOR, -1);

        for(String encodedMyVMwareLicenseDetails : encodedMyVMwareLicensesDetailsArr) {
            String[] myVMwareLicenseDetailsArr = encodedMyVMwareLicenseDetails.split(SEPARATOR_METADATA, -1);
            // A well-formed item has exactly three fields; the assert fires only when the JVM runs
            // with assertions enabled.
            if(myVMwareLicenseDetailsArr.length != 3) {
                assert(false);
            }

            String version = myVMwareLicenseDetailsArr[0];
            String lastUpdateTimestampAsString = myVMwareLicenseDetailsArr[1];
            String data = myVMwareLicenseDetailsArr[2];

            Date lastUpdateTimestamp = new Date(Long.parseLong(lastUpdateTimestampAsString));

            // The constructor takes data first and then version, unlike the field order in the
            // encoded string.
            MyVMwareLicenseDetailsEntity licenseDetailsEntity =
                    new MyVMwareLicenseDetailsEntity(data, version, lastUpdateTimestamp);
            myVMwareLicensesDetailsEntities.add(licenseDetailsEntity);
        }

        return myVMwareLicensesDetailsEntities
                    .toArray(new MyVMwareLicenseDetailsEntity[myVMwareLicensesDetailsEntities.size()]);
    }

    /**
     * Prepares filters required for searching objects, including object class and filter attribute values.
     * Filters are prepared only if filterAttributeValues is of size 1
     * @param repository
     * @param objClass
     * @param filterAttributeId
     * @param filterAttributeValues
     * @return
     */
    private static Attributes prepareSearchFilters(Repository repository, String objClass,
            String filterAttributeId, String[] filterAttributeValues) {
        Attributes matchingAttributes = repository.buildAttributes();
        matchingAttributes.put("ObjectClass", objClass);

        // For zero or several values only ObjectClass is matched here, and filterSearchResults
        // applies the value list afterwards.
        if (filterAttributeValues != null && filterAttributeValues.length == 1) {
            matchingAttributes.put(filterAttributeId, filterAttributeValues[0]);
        }

        return matchingAttributes;
    }

    /**
     * Prepares filters required for searching objects from a map containing filter attribute
     * ids and their values. Filters are prepared only if the length of the values set corresponding
     * to the attribute id is 1.
     * @param repository
     * @param objClass
     * @param filterAttributeToValuesArray
     * @return
     */
    private static Attributes prepareSearchAttributesFromAttributesMap(Repository repository,
            String objClass, Map<String, String[]> filterAttributeToValuesArray) {
        Attributes matchingAttributes = repository.buildAttributes();
        matchingAttributes.put("ObjectClass", objClass);

        // Entries with several values are left out of the match and handled by the map form of
        // filterSearchResults; null or empty arrays impose no filter.
        for(Map.Entry<String, String[]> entry : filterAttributeToValuesArray.entrySet()) {
            String filterAttributeId = entry.getKey();
            String[] filterAttributeValues = entry.getValue();

            if (filterAttributeValues != null && filterAttributeValues.length == 1) {
                matchingAttributes.put(filterAttributeId, filterAttributeValues[0]);
            }
        }

        return matchingAttributes;
    }

    /**
     * Filters a collection of results based on a filter attribute and attribute values corresponding
     * to this attribute id.
     * @param filterAttributeId
     * @param filterAttributeValues
     * @param searchResults
     * @return
     */
    private static Collection<SearchResult> filterSearchResults(String filterAttributeId,
            String[] filterAttributeValues,
            Collection<SearchResult> searchResults) {
        // Zero or one value needs no work here: the repository already matched a single value, and
        // a null or empty array means no filter. Past this point a new list is returned, so a null
        // searchResults becomes an empty list.
        if (filterAttributeValues == null || filterAttributeValues.length <= 1) {
            return searchResults;
        }

        List<SearchResult> filteredResult = new ArrayList<SearchResult>();

        if (searchResults != null && searchResults.size() > 0) {
            for (SearchResult searchResult : searchResults) {
                Attributes attributes = searchResult.getAttributes();
                // Results without the attribute are dropped. The comparison calls equals on each
                // filter value, so the array must hold no null, and a match on any one value keeps
                // the result.
                Attribute attribute = attributes.get(filterAttributeId);
                if (attribute != null) {
                    String value = attribute.getValue();
                    boolean isAttributeValueMatchFound = false;
                    for (int i = 0; i < filterAttributeValues.length; ++i) {
                        if (filterAttributeValues[i].equals(value)) {
                            isAttributeValueMatchFound = true;
                            break;
                        }
                    }
                    if (isAttributeValueMatchFound) {
                        filteredResult.add(searchResult);
                    }
                }
            }
        }

        return filteredResult;
    }

    /**
     * Filters results from a collection based on a map containing attribute ids and their values.
     * @param filterAttributeToValuesArray
     * @param searchResults
     * @return
     */
    private static Collection<SearchResult> filterSearchResults(
            Map<String, String[]> filterAttributeToValuesArray, Collection<SearchResult> searchResults) {
        // Applies the single-attribute filter once per entry, each pass narrowing the previous
        // output, so a result must match every multi-valued attribute. A null or empty map returns
        // the input unchanged.
        Collection<SearchResult> filteredResult = searchResults;

        if(!Util.isNullOrEmpty(filterAttributeToValuesArray)) {
            for(Map.Entry<String, String[]> entry : filterAttributeToValuesArray.entrySet()) {

                String filterAttributeId = entry.getKey();
                String[] filterAttributeValues = entry.getValue();

                filteredResult = filterSearchResults(filterAttributeId, filterAttributeValues, filteredResult);
            }
            return filteredResult;
        }

        return searchResults;
    }

}
