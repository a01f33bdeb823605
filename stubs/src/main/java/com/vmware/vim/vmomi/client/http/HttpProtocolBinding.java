// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.http.HttpProtocolBinding (outside code).
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.common.ProtocolBinding;

/** A binding that carries the calls over HTTP. */
public interface HttpProtocolBinding extends ProtocolBinding {
   /** The HTTP client doing the work: an org.apache.http.impl.client.AbstractHttpClient. */
   Object getImpl();
}
