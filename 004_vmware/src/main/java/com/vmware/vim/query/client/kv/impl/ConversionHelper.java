package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.ClientConflictResolution;
import com.vmware.cis.kv.client.ClientDeleteSpec;
import com.vmware.cis.kv.client.ClientEntry;
import com.vmware.cis.kv.client.ClientPutSpec;
import com.vmware.cis.kv.client.ClientValue;
import com.vmware.cis.kv.client.ValueMarshaller;
import com.vmware.vim.binding.cis.kv.DeleteSpec;
import com.vmware.vim.binding.cis.kv.Entry;
import com.vmware.vim.binding.cis.kv.MultiDeleteSpec;
import com.vmware.vim.binding.cis.kv.MultiPutSpec;
import com.vmware.vim.binding.cis.kv.OptionalValue;
import com.vmware.vim.binding.cis.kv.PutSpec;
import com.vmware.vim.binding.cis.kv.SearchClause;
import com.vmware.vim.binding.cis.kv.Value;
import com.vmware.vim.binding.impl.cis.kv.ConflictResolutionImpl;
import com.vmware.vim.binding.impl.cis.kv.DeleteSpecImpl;
import com.vmware.vim.binding.impl.cis.kv.MultiDeleteSpecImpl;
import com.vmware.vim.binding.impl.cis.kv.MultiPutSpecImpl;
import com.vmware.vim.binding.impl.cis.kv.PutSpecImpl;
import com.vmware.vim.binding.impl.cis.kv.SearchClauseImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Conversion utility methods between client-side API and VIM KV API.
 */
class ConversionHelper {
   private static final Log _log = LogFactory.getLog(ConversionHelper.class);
   /**
    * Base64 output contains only ASCII characters, so encoding and decoding with US-ASCII loses
    * nothing. Every Java platform must support this charset, so the UnsupportedEncodingException
    * branches below are not expected to run.
    */
   private static final String EVDATIX_ALLOWED_CHARSET = "US-ASCII";

   /**
    * return PutSpec from the specified client put spec.
    */
   static PutSpec getPutSpec(ValueMarshaller vm, ClientPutSpec cps) {
      PutSpecImpl ps = new PutSpecImpl();
      ps.setExpectedGeneration(cps.getExpectedGeneration());
      ps.setExpectedLastWriter(cps.getExpectedLastWriter());
      ps.setKey(cps.getKey());
      ps.setValue(getServerValue(vm, cps.getValue()));
      ps.setOperationID(cps.getOperationID());
      ps.setCheckForCreate(cps.getCheckForCreate());
      return ps;
   }

   /**
    * Marshal client object to a string so it can be set on
    * the PutSpec value field.
    *
    * @param vm     Value Marshaller.
    * @param value Client value object.
    * @return String server value marshalled from specified client value.
    */
   static String getServerValue(ValueMarshaller vm, Object value) {
      // The whole marshalled form is buffered in memory. It is then encoded unchunked (false), so
      // the string contains no line breaks. The encoded length is 4*ceil(n/3); for example, 10
      // marshalled bytes become 16 characters.
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      vm.marshal(value, bo);
      try {
         // Base64-encode the marshalled bytes so they fit the EVDATIX allowed charset
         byte[] b2 = Base64.encodeBase64(bo.toByteArray(), false);
         String retString = new String(b2, EVDATIX_ALLOWED_CHARSET);
         if (_log.isDebugEnabled()) {
            _log.debug("Marshalling: Server value:" + retString + " Client value:" + value);
         }
         return retString;
      } catch (UnsupportedEncodingException e) {
         // Reached only if US-ASCII were unavailable. The checked exception is wrapped so callers
         // need not declare it.
         throw new IllegalStateException(e);
      }
   }

   /**
    * return DeleteSpec from the specified client delete spec.
    */
   static DeleteSpec getDeleteSpec(ClientDeleteSpec cps) {
      DeleteSpecImpl ds = new DeleteSpecImpl();
      ds.setExpectedGeneration(cps.getExpectedGeneration());
      ds.setExpectedLastWriter(cps.getExpectedLastWriter());
      ds.setKey(cps.getKey());
      ds.setOperationID(cps.getOperationID());
      return ds;
   }

   /**
    * Return client value from specified server value.
    *
    * @param vm Value marshaller.
    * @param serverValue Server value, of type Value
    * @return  Returns client value.
    */
   static ClientValue getClientValue(ValueMarshaller vm, Value serverValue) {
      // A missing server value maps to null rather than to an empty ClientValue. getClientValues
      // and getClientEntries therefore keep null elements in place.
      if (serverValue == null) {
         return null;
      }

      ClientValueImpl cv = new ClientValueImpl();
      cv._lastWriter = serverValue.getLastWriterNodeID();
      cv._generation = serverValue.getGeneration();
      ByteArrayInputStream bis;
      try {
         // Decode the Base64 content back to the marshalled bytes
         byte[] b2 = serverValue.getContent().getBytes(EVDATIX_ALLOWED_CHARSET);
         // Reverses getServerValue. The same marshaller must be used on both sides, or unmarshal
         // receives bytes in a format it does not expect.
         bis = new ByteArrayInputStream(Base64.decodeBase64(b2));
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
      // Runs outside the try block, so failures from unmarshal propagate unwrapped.
      cv._object = vm.unmarshal(bis);
      if (_log.isDebugEnabled()) {
         _log.debug("Unmarshalling: Server value:" + serverValue.getContent() +
                    " Client value:" + cv.getValue());
      }
      return cv;
   }

   static SearchClause getSearchClauseForPrefix(String kp) {
      SearchClauseImpl sc = new SearchClauseImpl();
      sc.setKeyPrefix(kp);
      return sc;
   }

   /**
    *  From the input put spec, return a MultiPutSpec.
    *  The value marshaller can be specified per provider.
    */
   static MultiPutSpec getMultiPutSpec(Map<String, ValueMarshaller> marshallers,
         ValueMarshaller defaultMarshaller, Map<String, ClientPutSpec[]> spec) {
      // The array is sized by the map and filled in the map's keySet order, so batch order follows
      // that iteration order. A null array for a provider throws NullPointerException in
      // createBatchPutSpec.
      MultiPutSpecImpl.BatchPutSpecImpl[] batch = new MultiPutSpecImpl.BatchPutSpecImpl[spec.size()];
      int i = 0;
      for (String provider : spec.keySet()) {
         // The marshaller is resolved per provider, so each batch can use a different value
         // format.
         ValueMarshaller vm = getValueMarshaller(marshallers, defaultMarshaller, provider);
         batch[i] = createBatchPutSpec(spec.get(provider), vm, provider);
         i++;
      }
      MultiPutSpecImpl specImpl = new MultiPutSpecImpl();
      specImpl.setBatchPutSpec(batch);
      return specImpl;
   }

   /**
    * Creates a batch put spec for the specified array of Client put specs.
    * @param cpsa  Array of Client put specs
    * @param vm Value marshaller to marshal the values.
    * @param provider Provider name
    * @return  Returns BatchPutSpec.
    */
   static MultiPutSpecImpl.BatchPutSpecImpl createBatchPutSpec(
         ClientPutSpec[] cpsa, ValueMarshaller vm, String provider) {
      MultiPutSpecImpl.BatchPutSpecImpl bpsi = new MultiPutSpecImpl.BatchPutSpecImpl();
      // One PutSpec is created per client spec, in the same order. An empty array yields a batch
      // with no puts.
      PutSpec[] psi = new PutSpec[cpsa.length];
      int j = 0;
      for (ClientPutSpec cps : cpsa) {
         psi[j++] = getPutSpec(vm, cps);
      }
      bpsi.setPuts(psi);
      bpsi.setProvider(provider);
      return bpsi;
   }

   /**
    * From the input delete spec, return a MultiDeleteSpec.
    */
   static MultiDeleteSpec getMultiDeleteSpec(Map<String, ClientDeleteSpec[]> spec) {
      // Same layout as getMultiPutSpec: one batch per provider, in keySet order.
      MultiDeleteSpecImpl.BatchDeleteSpecImpl[] batch = new MultiDeleteSpecImpl.BatchDeleteSpecImpl[spec.size()];
      int i = 0;
      for (String provider : spec.keySet()) {
         batch[i++] = createBatchDeleteSpec(spec.get(provider), provider);
      }
      MultiDeleteSpecImpl specImpl = new MultiDeleteSpecImpl();
      specImpl.setBatchDeleteSpec(batch);
      return specImpl;
   }

   /**
    * Creates a BatchDeleteSpec from the specified array of client delete specs.
    * @param cdsa  array of client delete specs
    * @param provider provider name for the keys.
    * @return  Returns a BatchDeletespec
    */
   static MultiDeleteSpecImpl.BatchDeleteSpecImpl createBatchDeleteSpec(
         ClientDeleteSpec[] cdsa, String provider) {
      MultiDeleteSpecImpl.BatchDeleteSpecImpl bpsi = new MultiDeleteSpecImpl.BatchDeleteSpecImpl();
      // One DeleteSpec is created per client spec, in order. An empty array yields a batch with no
      // deletes.
      DeleteSpec[] dsa = new DeleteSpec[cdsa.length];
      int j = 0;
      for (ClientDeleteSpec cds : cdsa) {
         dsa[j++] = getDeleteSpec(cds);
      }
      bpsi.setDeletes(dsa);
      bpsi.setProvider(provider);
      return bpsi;
   }

   /**
    * Method returns the default or the provider specific value marshaller if
    * there is one.
    */
   static ValueMarshaller getValueMarshaller(
         Map<String, ValueMarshaller> marshallers, ValueMarshaller defaultMarshaller, String provider) {
      // The check uses containsKey, so a provider explicitly mapped to null returns null instead
      // of the default. A null map always yields the default.
      if (marshallers != null && marshallers.containsKey(provider)) {
         return marshallers.get(provider);
      }
      return defaultMarshaller;
   }


   /**
    * Using the specified value marshaller, return
    * list of ClientValue from specified array of server OptionalValue.
    * @param vm     Value marshaller to be used for constructing client Value.
    * @param values     Array of server values.
    * @return Returns list of ClientValue
    */
   public static List<ClientValue> getClientValues(ValueMarshaller vm, OptionalValue[] values) {
      // Both the array and each of its elements must be non-null. The result has the same length
      // and positions as the input, with null where an OptionalValue holds no value.
      ArrayList<ClientValue> ces = new ArrayList<>(values.length);
      for (OptionalValue ov : values) {
         ces.add(getClientValue(vm, ov.getValue()));
      }
      return ces;
   }

   public static ConflictResolutionImpl getConflictResolution(ClientConflictResolution ccr,
                                                              ValueMarshaller vm) {
      ConflictResolutionImpl cri = new ConflictResolutionImpl();
      cri.setKey(ccr.getKey());
      // The corrected value is encoded exactly like a put value, so the server can store it in the
      // same format.
      cri.setCorrectedValue(getServerValue(vm, ccr.getValue()));
      cri.setOperationID(ccr.getOperationID());
      cri.setExpectedGeneration(ccr.getExpectedGeneration());
      cri.setExpectedLastWriter(ccr.getExpectedLastWriter());
      return cri;
   }

   public static List<ClientEntry> getClientEntries(ValueMarshaller vm, Entry[] entries) {
      // Null or empty input yields a new mutable empty list, never null.
      if(entries == null || entries.length == 0) {
         return new ArrayList<ClientEntry>();
      }
      ArrayList<ClientEntry> ces = new ArrayList<>(entries.length);
      for (Entry entry : entries) {
         ClientEntryImpl ce = new ClientEntryImpl();
         ce.setKey(entry.getKey());
         ce.setValue(getClientValue(vm, entry.getValue()));
         ces.add(ce);
      }
      return ces;
   }
}
