/*
 * Shared base for dump writers that number VCs and sign everything they print. The constructor
 * gives each VC id a position starting at 1, selected VCs first, then the remaining ones from the
 * full list, and stacks a UTF-8 PrintWriter on a SignOutputStream over the given output.
 * Subclasses print through getPrintWriter and the format helpers; finish flushes, obtains the
 * signature for all bytes so far and has the subclass write it after signing stopped.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.LogUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.reporting.data.VCenter;
import com.vmware.cis.license.embedded.server.core.reporting.dump.AssignmentDumpSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpSigner;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpWriter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for DumpWriter implementation. Contains code shared between various
 * formats of dump.
 */
public abstract class BaseDumpWriterImpl implements DumpWriter {

   protected static final String FILE_ENCODING = "UTF-8";

   protected static final String LINE_SEPARATOR = "\n";

   protected Date _periodStart;
   protected Date _periodEnd;
   /**
    * Selected VCs take positions 1 to n in array order; _otherVcs holds the ids of the full list
    * that were not selected, in their order, numbered after them.
    */
   protected String[] _selectedVcs;
   protected String[] _otherVcs;

   protected String _encoding;

   private Map<String, Integer> _vcIdToPosition = new HashMap<String, Integer>();

   private SignOutputStream _signOutputStream;
   private PrintWriter _printWriter;

   public BaseDumpWriterImpl(Date periodStart, Date periodEnd, String[] selectedVcs, String[] allVcs,
         DumpSigner dumpSigner, OutputStream dumpOutput) {
      _periodStart = periodStart;
      _periodEnd = periodEnd;
      _selectedVcs = selectedVcs;
      // Positions are 1-based and shared across both loops. Example: selected [x, y], all [y, z]
      // gives x=1, y=2, z=3 and _otherVcs [z].
      int position = 1;
      // Construct vc ids to integers map
      for (String vcId : selectedVcs) {
         _vcIdToPosition.put(vcId, position);
         position++;
      }
      List<String> otherVcsList = new ArrayList<String>();
      for (String otherVcId : allVcs) {
         if (!_vcIdToPosition.containsKey(otherVcId)) {
            otherVcsList.add(otherVcId);
            _vcIdToPosition.put(otherVcId, position);
            position++;
         }
      }
      _otherVcs = otherVcsList.toArray(new String[0]);

      _encoding = FILE_ENCODING;
      _signOutputStream = new SignOutputStream(dumpOutput, dumpSigner);
      try {
         // The writer buffers, so text reaches the signer only when flushed; if creating it fails
         // the error is logged and the writer stays null.
         _printWriter = new PrintWriter(new OutputStreamWriter(_signOutputStream, _encoding));
      } catch (UnsupportedEncodingException e) {
         LogUtil.logUnexpectedError("Unable to create dump writer: ", e);
      }
   }

   @Override
   public void finish() {
      // Flush the content to signing stream, generate signature and dump it
      _printWriter.flush();
      // The first flush pushes every buffered character through the signing stream, so the
      // signature covers all content printed before finish.
      String signature = _signOutputStream.generateSignature();
      // Written after generateSignature marked signing done, so the signature text itself is not
      // part of the signed bytes.
      writeSignature(signature);
      // Pushes the signature out; the stream is not closed here because the generator still has to
      // finish the zip.
      _printWriter.flush();
   }

   protected abstract void writeSignature(String signature);

   protected final PrintWriter getPrintWriter() {
      return _printWriter;
   }

   /**
    * An id that was in neither list gets an empty string rather than a number.
    */
   protected final String getVcIdPositionString(String vcId) {
      Integer position = _vcIdToPosition.get(vcId);
      if (position != null) {
         return "" + position;
      } else {
         return "";
      }
   }

   protected final String getDateString(Calendar calendar) {
      if (calendar == null) {
         return "";
      }
      return getDateString(calendar.getTime());
   }

   protected final String getDateString(Date date) {
      if (date == null) {
         return "";
      }
      return DateUtil.formatISODate(date);
   }

   /**
    * A non-null scope wins and yields a single position; otherwise the positions of the group's
    * VCs are joined by single spaces, skipping unknown ids. Example: group [a(1), unknown, c(3)]
    * gives "1 3", and a null group gives "".
    */
   protected final String getVcGroupString(AssignmentDumpSnapshot assignment) {
      if(assignment.getScope() != null) {
         return getVcIdPositionString(assignment.getScope());
      }
      VCenter[] vcs = assignment.getVcGroup();
      StringBuffer vcGroupStringBuffer = new StringBuffer();
      if (vcs != null) {
         for(VCenter vc: vcs) {
            String position = getVcIdPositionString(vc.getId());
            if(!Util.isNullOrEmpty(position)) {
               if(vcGroupStringBuffer.length() > 0) {
                  vcGroupStringBuffer.append(" ");
               }
               vcGroupStringBuffer.append(position);
            }
         }
      }
      return vcGroupStringBuffer.toString();
   }

   // ----------------------------------------------------------------------------
   static final class SignOutputStream extends FilterOutputStream {

      private DumpSigner _dumpSigner;
      private boolean _isFinishedSigning;

      public SignOutputStream(OutputStream out, DumpSigner dumpSigner) {
         super(out);
         _dumpSigner = dumpSigner;
      }

      @Override
      public void write(int b) throws IOException {
         // Routed through the array overload so single bytes are signed too; FilterOutputStream's
         // own array write would otherwise go byte by byte through this method.
         byte[] buf = new byte[1];
         buf[0] = (byte) (b & 0xFF);
         this.write(buf, 0, 1);
      }

      @Override
      public void write(byte b[], int off, int len) throws IOException {
         // Bytes always reach the output first; after generateSignature they are still written but
         // no longer fed to the signer.
         out.write(b, off, len);
         if (!_isFinishedSigning) {
            _dumpSigner.update(b, off, len);
         }
      }

      /**
       * Marks signing done before asking the signer for its result, so any later writes stay
       * outside the signature.
       */
      public String generateSignature() {
         _isFinishedSigning = true;
         return _dumpSigner.finish();
      }
   }
}
