/*
 * Translates objects between the evdatix binding types and the component API types in both
 * directions, for health status, sites and LDUs, service specs and infos, endpoints, attributes,
 * search filters and configuration updates. Each composite converter builds a fresh target object
 * and delegates nested fields to the overloads for single values, arrays, lists and maps, so the
 * overload Java picks from the argument's static type decides which direction runs. Nothing is
 * shared between calls except one message argument converter. Arrays become lists through
 * Arrays.asList, so those lists are fixed-size views over the built array.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.component.ServiceTypes;
import com.vmware.cis.component.service.ConfigurationTypes;
import com.vmware.cis.component.service.HealthTypes;
import com.vmware.vapi.l10n.MessageArgConverter;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.cis.cm.scm.Configuration;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationUpdate;
import com.vmware.vim.binding.cis.cm.scm.Parameter;
import com.vmware.vim.binding.cis.cm.scm.response.ResponseError;
import com.vmware.vim.binding.cis.cm.scm.response.UpdateResponse;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Site;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceAttributeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointDataImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceSpecImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationUpdateImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ParameterImpl;
import com.vmware.vim.binding.impl.cis.cm.site.FolderImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static converters between the evdatix binding types and the component API types. A null single
 * object converts to null. A null array converts to an empty list or map. A null list or map
 * converts to a null array.
 */
public class EvdatixUtil {
    /**
     * One converter instance is shared by every call to kvArgToList, because the class is purely
     * static.
     */
    private static MessageArgConverter _argConverter = new MessageArgConverter();

    /**
     * Keeps only the value of each key/value argument, in array order, and drops the keys; the
     * converter turns those values into the string arguments a component message expects.
     */
    private static List<String> kvArgToList(KeyAnyValue[] orig) {
        if (orig == null) {
            return new ArrayList<String>(0);
        }
        // The values are copied into a plain Object array first so the converter can format all of
        // them in a single call.
        Object[] tmp = new Object[orig.length];
        for (int i=0; i<orig.length; i++) {
            tmp[i] = orig[i].getValue();
        }
        return Arrays.asList(_argConverter.convertToStrings(tmp));
    }

    /**
     * The evdatix message key becomes the message id, and its text becomes the default message.
     */
    public static LocalizableMessage convert(
            com.vmware.vim.binding.vmodl.LocalizableMessage orig) {
        if (orig == null) {
            return null;
        }

        LocalizableMessage ret = new LocalizableMessage();

        ret.setId(orig.getKey());
        ret.setDefaultMessage(orig.getMessage());
        ret.setArgs(kvArgToList(orig.getArg()));
        return ret;
    }

    /**
     * Converts the messages one by one, keeping their order; a null element becomes a null entry,
     * because convert returns null for it.
     */
    private static List<LocalizableMessage> lmToList(
            com.vmware.vim.binding.vmodl.LocalizableMessage[] orig) {
        if (orig == null) {
            return new ArrayList<LocalizableMessage>(0);
        }
        LocalizableMessage[] ret = new LocalizableMessage[orig.length];
        for (int i=0; i<orig.length; i++) {
            ret[i] = convert(orig[i]);
        }
        return Arrays.asList(ret);
    }

    public static HealthTypes.Info convert(HealthStatus orig) {
        if (orig == null) {
            return null;
        }

        // The status code is carried as a string on the evdatix side and resolved by name into the
        // component code; messages go through lmToList, so a missing array becomes an empty list.
        HealthTypes.Info ret = new HealthTypes.Info();
        ret.setStatusCode(HealthTypes.Info.Code.valueOf(orig.getStatusCode()));
        ret.setTimeReceived(orig.getTimeReceived());
        ret.setMessages(lmToList(orig.getMessages()));
        ret.setRescBundleServiceId(orig.getRescBundleServiceId());
        return ret;
    }

    /**
     * Entries are keyed by service id, and the LinkedHashMap keeps input order. With a duplicate
     * id the later status replaces the value but keeps the first entry's position: [A:s1, B:s2,
     * A:s3] gives {A:s3, B:s2}.
     */
    public static Map<String, HealthTypes.Info> convertHealthStatusList(List<HealthStatus> orig) {
        Map<String, HealthTypes.Info> ret = new LinkedHashMap<String, HealthTypes.Info>();

        if (orig == null) {
            return ret;
        }

        for (HealthStatus h : orig) {
            ret.put(h.getServiceId(), convert(h));
        }

        return ret;
    }

    public static com.vmware.cis.component.SiteTypes.Info convertToSite(Folder orig) {
        if (orig == null) {
            return null;
        }

        com.vmware.cis.component.SiteTypes.Info ret = new com.vmware.cis.component.SiteTypes.Info();
        ret.setId(orig.getId());
        ret.setDisplayName(orig.getDisplayName());
        return ret;
    }

    /**
     * Same mapping as convertToSite, except that the folder's parent id is taken as the LDU's site
     * id.
     */
    public static com.vmware.cis.component.LDUTypes.Info convertToLdu(Folder orig) {
        if (orig == null) {
            return null;
        }

        com.vmware.cis.component.LDUTypes.Info ret = new com.vmware.cis.component.LDUTypes.Info();
        ret.setId(orig.getId());
        ret.setDisplayName(orig.getDisplayName());
        ret.setSiteId(orig.getParentId());
        return ret;
    }

    /**
     * Order is kept and a null folder becomes a null entry; the returned list is fixed-size, so
     * callers cannot add to it.
     */
    public static List<com.vmware.cis.component.LDUTypes.Info> convertToLdus(Folder[] orig) {
        if (orig == null) {
            return new ArrayList<com.vmware.cis.component.LDUTypes.Info>(0);
        }

        com.vmware.cis.component.LDUTypes.Info[] ret = new com.vmware.cis.component.LDUTypes.Info[orig.length];

        for (int i=0; i<orig.length; i++) {
            ret[i] = convertToLdu(orig[i]);
        }
        return Arrays.asList(ret);
    }

    public static com.vmware.cis.component.SiteTypes.Info convert(Site orig) {
        if (orig == null) {
            return null;
        }

        com.vmware.cis.component.SiteTypes.Info ret = new com.vmware.cis.component.SiteTypes.Info();
        ret.setId(orig.getId());
        ret.setDisplayName(orig.getDisplayName());
        return ret;
    }

    /**
     * Elements are mapped one by one through convert(Site), keeping their positions.
     */
    public static List<com.vmware.cis.component.SiteTypes.Info> convert(Site[] orig) {
        if (orig == null) {
            return new ArrayList<com.vmware.cis.component.SiteTypes.Info>(0);
        }

        com.vmware.cis.component.SiteTypes.Info[] ret = new com.vmware.cis.component.SiteTypes.Info[orig.length];

        for (int i=0; i<orig.length; i++) {
            ret[i] = convert(orig[i]);
        }
        return Arrays.asList(ret);
    }

    /**
     * Endpoints and attributes go through the list and map overloads, so a missing list or map in
     * the spec stays null in the binding spec rather than becoming an empty array.
     */
    public static ServiceSpec convert(ServiceTypes.CreateSpec orig) {
        if (orig == null) {
            return null;
        }

        ServiceSpec ret = new ServiceSpecImpl();
        ret.setServiceVersion(orig.getServiceVersion());
        ret.setOwnerId(orig.getOwnerId());
        ret.setServiceNameResourceKey(orig.getServiceNameResourceKey());
        ret.setServiceDescriptionResourceKey(orig.getServiceDescriptionResourceKey());
        ret.setServiceGroupResourceKey(orig.getServiceGroupResourceKey());
        ret.setServiceGroupInternalId(orig.getServiceGroupInternalId());
        ret.setHostId(orig.getHostId());
        ret.setControlScriptPath(orig.getControlScriptPath());
        ret.setServiceType(convert(orig.getServiceType()));
        ret.setServiceEndPoints(convertEndpointList(orig.getServiceEndpoints()));
        ret.setServiceAttributes(convert(orig.getServiceAttributes()));

        return ret;
    }

    /**
     * Unlike the create path, owner id and service type are always cleared here, because the set
     * spec does not supply them; the other fields are copied exactly as in convert(CreateSpec).
     */
    public static ServiceSpec convert(ServiceTypes.SetSpec orig) {
        if (orig == null) {
            return null;
        }

        ServiceSpec ret = new ServiceSpecImpl();
        ret.setServiceVersion(orig.getServiceVersion());
        ret.setOwnerId(null);
        ret.setServiceNameResourceKey(orig.getServiceNameResourceKey());
        ret.setServiceDescriptionResourceKey(orig.getServiceDescriptionResourceKey());
        ret.setServiceGroupResourceKey(orig.getServiceGroupResourceKey());
        ret.setServiceGroupInternalId(orig.getServiceGroupInternalId());
        ret.setHostId(orig.getHostId());
        ret.setControlScriptPath(orig.getControlScriptPath());
        ret.setServiceType(null);
        ret.setServiceEndPoints(convertEndpointList(orig.getServiceEndpoints()));
        ret.setServiceAttributes(convert(orig.getServiceAttributes()));

        return ret;
    }

    /**
     * Container type and id come from the service's folder. Endpoints and attributes come back as
     * an empty list and map when the evdatix arrays are null.
     */
    public static ServiceTypes.Info convert(ServiceInfo orig) {
        if (orig == null) {
            return null;
        }

        ServiceTypes.Info ret = new ServiceTypes.Info();

        Folder folder = orig.getFolder();
        // A folder with no parent is a site, and one with a parent is an LDU: id "a" with no
        // parent gives SITE "a", and id "b" with parent "a" gives LDU "b". The folder is read
        // without a null check, so a service info must carry one.
        ret.setContainerType(
                folder.getParentId() == null ? ServiceTypes.Info.ContainerType.SITE : ServiceTypes.Info.ContainerType.LDU);
        ret.setContainerId(folder.getId());
        ret.setServiceVersion(orig.getServiceVersion());
        ret.setOwnerId(orig.getOwnerId());
        ret.setServiceNameResourceKey(orig.getServiceNameResourceKey());
        ret.setServiceDescriptionResourceKey(orig.getServiceDescriptionResourceKey());
        ret.setServiceGroupResourceKey(orig.getServiceGroupResourceKey());
        ret.setServiceGroupInternalId(orig.getServiceGroupInternalId());
        ret.setHostId(orig.getHostId());
        ret.setControlScriptPath(orig.getControlScriptPath());
        ret.setServiceType(convert(orig.getServiceType()));
        ret.setServiceEndpoints(convert(orig.getServiceEndPoints()));
        ret.setServiceAttributes(convert(orig.getServiceAttributes()));

        return ret;
    }

    /**
     * Builds the same fields as convert(ServiceInfo), plus the service id, so a change to one
     * mapping has to be mirrored in the other.
     */
    public static com.vmware.cis.component.ServiceTypes.SearchResult
        convertToResult(ServiceInfo orig) {

        if (orig == null) {
            return null;
        }

        com.vmware.cis.component.ServiceTypes.SearchResult ret =
                new com.vmware.cis.component.ServiceTypes.SearchResult();

        ret.setServiceId(orig.getServiceId());

        Folder folder = orig.getFolder();
        // The container rule matches convert(ServiceInfo) and is the reverse of convert(String,
        // String), which puts the site into the parent id only when an LDU is given.
        ret.setContainerType(folder.getParentId() == null ?
                ServiceTypes.Info.ContainerType.SITE : ServiceTypes.Info.ContainerType.LDU);
        ret.setContainerId(folder.getId());
        ret.setServiceVersion(orig.getServiceVersion());
        ret.setOwnerId(orig.getOwnerId());
        ret.setServiceNameResourceKey(orig.getServiceNameResourceKey());
        ret.setServiceDescriptionResourceKey(orig.getServiceDescriptionResourceKey());
        ret.setServiceGroupResourceKey(orig.getServiceGroupResourceKey());
        ret.setServiceGroupInternalId(orig.getServiceGroupInternalId());
        ret.setHostId(orig.getHostId());
        ret.setControlScriptPath(orig.getControlScriptPath());
        ret.setServiceType(convert(orig.getServiceType()));
        ret.setServiceEndpoints(convert(orig.getServiceEndPoints()));
        ret.setServiceAttributes(convert(orig.getServiceAttributes()));

        return ret;
    }

    /**
     * An array of service infos yields search results rather than plain infos, because each
     * element goes through convertToResult.
     */
    public static List<com.vmware.cis.component.ServiceTypes.SearchResult>
        convert(ServiceInfo[] orig) {

        if (orig == null) {
            return new ArrayList<com.vmware.cis.component.ServiceTypes.SearchResult>(0);
        }

        com.vmware.cis.component.ServiceTypes.SearchResult[] ret =
                new com.vmware.cis.component.ServiceTypes.SearchResult[orig.length];

        for (int i=0; i<orig.length; i++) {
            ret[i] = convertToResult(orig[i]);
        }
        return Arrays.asList(ret);
    }

    /**
     * Product maps to product id and type to type id; convert(ServiceType) below applies the
     * reverse mapping.
     */
    public static ServiceType convert(
            com.vmware.cis.component.ServiceTypes.ServiceType orig) {

        if (orig == null) {
            return null;
        }

        ServiceType ret = new ServiceTypeImpl();

        ret.setProductId(orig.getProduct());
        ret.setTypeId(orig.getType());

        return ret;
    }

    public static com.vmware.cis.component.ServiceTypes.ServiceType convert(ServiceType orig) {
        if (orig == null) {
            return null;
        }

        com.vmware.cis.component.ServiceTypes.ServiceType ret =
                new com.vmware.cis.component.ServiceTypes.ServiceType();

        ret.setProduct(orig.getProductId());
        ret.setType(orig.getTypeId());

        return ret;
    }

    public static ServiceEndPoint convert(
            com.vmware.cis.component.ServiceTypes.Endpoint orig) {

        // The platform default charset is looked up before the null check, so it is read even when
        // the method returns null.
        Charset defaultCharset = Charset.defaultCharset();

        if (orig == null) {
            return null;
        }
        ServiceEndPoint ret = new ServiceEndPointImpl();
        ret.setUrl(orig.getUrl());
        ret.setEndPointType(convert(orig.getEndpointType()));

        // Each SSL trust entry is decoded from bytes with the default charset, which the reverse
        // converter uses to encode, so a round trip keeps the bytes only when they are valid text
        // in that charset. A null list gives an empty array, not null.
        List<byte[]> origSsl = orig.getSslTrust();
        int size = origSsl != null ? origSsl.size() : 0;
        String[] retSsl = new String[size];
        for (int i=0; i < size; i++) {
            retSsl[i] = new String(origSsl.get(i), 0, origSsl.get(i).length, defaultCharset);
        }
        ret.setSslTrust(retSsl);

        // Endpoint attributes become key/value data entries in the map's iteration order; a null
        // map gives an empty array, so the binding endpoint always carries both arrays.
        Map<String, String> origData = orig.getEndpointAttributes();
        size = origData != null ? origData.size() : 0;
        ServiceEndPointData[] retData = new ServiceEndPointData[size];
        if (origData != null) {
            int i = 0;
            // The counter i walks the array in step with the keys, and the array was sized from
            // the same map, so every slot is filled exactly once.
            for (String key : origData.keySet()) {
                ServiceEndPointData tmp = new ServiceEndPointDataImpl();
                tmp.setKey(key);
                tmp.setValue(origData.get(key));
                retData[i] = tmp;
                i++;
            }
        }
        ret.setEndPointData(retData);

        return ret;
    }

    public static com.vmware.cis.component.ServiceTypes.Endpoint
        convert(ServiceEndPoint orig) {

        Charset defaultCharset = Charset.defaultCharset();

        if (orig == null) {
            return null;
        }
        com.vmware.cis.component.ServiceTypes.Endpoint ret =
                new com.vmware.cis.component.ServiceTypes.Endpoint();
        ret.setUrl(orig.getUrl());
        ret.setEndpointType(convert(orig.getEndPointType()));

        // Each trust string is encoded back with the default charset, and a missing array yields
        // an empty list.
        String[] origSsl = orig.getSslTrust();
        int size = origSsl != null ? origSsl.length : 0;
        byte[][] retSsl = new byte[size][];
        for (int i=0; i < size; i++) {
            retSsl[i] = origSsl[i].getBytes(defaultCharset);
        }
        ret.setSslTrust(Arrays.asList(retSsl));

        ServiceEndPointData[] origData = orig.getEndPointData();
        // Endpoint data goes into an insertion-ordered map, so order is kept; when two entries
        // share a key the later value wins and the map ends up shorter than the array.
        Map<String, String> retData = new LinkedHashMap<String, String>();
        if (origData != null) {
            for (ServiceEndPointData data : origData) {
                retData.put(data.getKey(), data.getValue());
            }
        }
        ret.setEndpointAttributes(retData);

        return ret;
    }

    /**
     * Unlike the other list converters, a null list stays null here; this is what lets a spec pass
     * on a missing endpoint list. A null element becomes a null slot.
     */
    public static ServiceEndPoint[] convertEndpointList(
            List<com.vmware.cis.component.ServiceTypes.Endpoint> orig) {
        if (orig == null) {
            return null;
        }
        ServiceEndPoint[] ret = new ServiceEndPoint[orig.size()];
        for (int i=0; i<orig.size(); i++) {
            ret[i] = convert(orig.get(i));
        }
        return ret;
    }

    /**
     * Mapped element by element through convert(ServiceEndPoint); a null array gives an empty
     * list.
     */
    public static List<com.vmware.cis.component.ServiceTypes.Endpoint>
        convert(ServiceEndPoint[] orig) {

        if (orig == null) {
            return new ArrayList<com.vmware.cis.component.ServiceTypes.Endpoint>(0);
        }

        com.vmware.cis.component.ServiceTypes.Endpoint[] ret =
            new com.vmware.cis.component.ServiceTypes.Endpoint[orig.length];

        for (int i=0; i<orig.length; i++) {
            ret[i] = convert(orig[i]);
        }
        return Arrays.asList(ret);
    }

    /**
     * Type maps to type id and protocol to endpoint protocol; the next overload maps them back.
     */
    public static ServiceEndPointType convert(
            com.vmware.cis.component.ServiceTypes.EndpointType orig) {

        if (orig == null) {
            return null;
        }

        ServiceEndPointType ret = new ServiceEndPointTypeImpl();

        ret.setTypeId(orig.getType());
        ret.setEndPointProtocol(orig.getProtocol());

        return ret;
    }

    public static com.vmware.cis.component.ServiceTypes.EndpointType
        convert(ServiceEndPointType orig) {

        if (orig == null) {
            return null;
        }

        com.vmware.cis.component.ServiceTypes.EndpointType ret =
                new com.vmware.cis.component.ServiceTypes.EndpointType();

        ret.setType(orig.getTypeId());
        ret.setProtocol(orig.getEndPointProtocol());

        return ret;
    }

    /**
     * A null map returns null, so a spec whose attributes are missing gets a null attribute array.
     * Otherwise one attribute is created per key, in the map's iteration order.
     */
    public static ServiceAttribute[] convert(Map<String, String> orig) {
        if (orig == null) {
            return null;
        }

        ServiceAttribute[] ret = new ServiceAttribute[orig.size()];
        int i = 0;
        for (String key : orig.keySet()) {
            ServiceAttribute tmp = new ServiceAttributeImpl();
            tmp.setKey(key);
            tmp.setValue(orig.get(key));
            ret[i] = tmp;
            i++;
        }

        return ret;
    }

    /**
     * When attribute keys repeat, the last value wins in the insertion-ordered map, while the key
     * keeps its first position.
     */
    public static Map<String, String> convert(ServiceAttribute[] orig) {
        Map<String, String> ret = new LinkedHashMap<String, String>();

        if (orig == null) {
            return ret;
        }

        for (ServiceAttribute attr : orig) {
            ret.put(attr.getKey(), attr.getValue());
        }

        return ret;
    }

    /**
     * The parent id is never set when ldu is null, and when both arguments are null the folder id
     * itself is set to null; a folder object is returned in every case.
     */
    public static Folder convert(String site, String ldu) {
        Folder folder = new FolderImpl();

        // Without an LDU the folder is the site itself; otherwise the site is the LDU's parent
        if (ldu == null) {
            folder.setId(site);
        } else {
            folder.setParentId(site);
            folder.setId(ldu);
        }

        return folder;
    }

    public static SearchCriteria convert(
            com.vmware.cis.component.ServiceTypes.Filter orig) {

        if (orig == null) {
            return null;
        }

        SearchCriteria ret = new SearchCriteriaImpl();
        // Because convert(String, String) never returns null, the criteria always carries a
        // folder, even when the filter names neither a site nor an LDU.
        ret.setFolder(convert(orig.getSiteId(), orig.getLduId()));
        ret.setServiceType(convert(orig.getServiceType()));
        ret.setEndPointType(convert(orig.getEndpointType()));

        return ret;
    }

    /**
     * Unlike most converters here, this one never returns null: a missing configuration or
     * parameter array yields an info with an empty parameter map.
     */
    public static ConfigurationTypes.Info
        convert(Configuration orig) {

        ConfigurationTypes.Info ret =
            new ConfigurationTypes.Info();
        Map<String, String> tmp = new LinkedHashMap<String, String>();
        // The map is attached before it is filled, so the puts below show up in the returned info
        // without setting it again.
        ret.setParameters(tmp);

        if (orig == null || orig.getParameters() == null) {
            return ret;
        }

        Parameter[] params = orig.getParameters();
        for (int i=0; i<params.length; i++) {
            Parameter p = params[i];
            // Parameter names act as map keys, so a repeated name keeps only its last value.
            tmp.put(p.getName(), p.getValue());
        }

        return ret;
    }

    /**
     * One parameter per map entry, in the map's iteration order; a null map gives null, not an
     * empty array.
     */
    public static Parameter[]
        convertToParams(Map<String, String> orig) {

        if (orig == null) {
            return null;
        }

        Parameter[] ret = new Parameter[orig.size()];

        int i = 0;
        for (Map.Entry<String, String> entry : orig.entrySet()) {
            Parameter tmp = new ParameterImpl();
            tmp.setName(entry.getKey());
            tmp.setValue(entry.getValue());
            ret[i] = tmp;
            i++;
        }

        return ret;
    }

    public static ConfigurationUpdate
        convert(ConfigurationTypes.UpdateSpec orig) {

        if (orig == null) {
            return null;
        }

        ConfigurationUpdate ret =
            new ConfigurationUpdateImpl();

        // The add and update maps are converted on their own, so either one can be null in the
        // result while the other holds parameters.
        ret.setResourceKey(orig.getResourceKey());
        ret.setAdd(convertToParams(orig.getAdd()));
        ret.setUpdate(convertToParams(orig.getUpdate()));

        return ret;
    }

    public static List<ConfigurationTypes.ResponseError>
        convert(ResponseError[] orig) {

        if (orig == null) {
            return new ArrayList<ConfigurationTypes.ResponseError>(0);
        }

        ConfigurationTypes.ResponseError[] ret =
            new ConfigurationTypes.ResponseError[orig.length];

        // Each evdatix error keeps its name and resource bundle id, and its localizable message
        // goes through convert, which turns the key into the message id.
        for (int i=0; i<orig.length; i++) {
            ConfigurationTypes.ResponseError tmp =
                new ConfigurationTypes.ResponseError();
            tmp.setName(orig[i].getName());
            tmp.setResourceBundleId(orig[i].getResourceBundleId());
            tmp.setError(convert(orig[i].getError()));
            ret[i] = tmp;
        }

        return Arrays.asList(ret);
    }

    /**
     * The success flag is copied as it is, and the errors go through the array overload, so a
     * response without errors carries an empty list rather than null.
     */
    public static ConfigurationTypes.Response
        convert(UpdateResponse orig) {

        if (orig == null) {
            return null;
        }

        ConfigurationTypes.Response ret =
            new ConfigurationTypes.Response();

        ret.setSuccess(orig.isSuccess());
        ret.setErrors(convert(orig.getErrors()));

        return ret;
    }
}
