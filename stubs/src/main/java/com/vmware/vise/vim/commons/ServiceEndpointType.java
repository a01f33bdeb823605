// Stand-in for the UI platform service endpoint kind com.vmware.vise.vim.commons.ServiceEndpointType (outside code).
package com.vmware.vise.vim.commons;

/** Kinds of service endpoint a linked vCenter group is made of: the vCenter server and its inventory service. */
public enum ServiceEndpointType {
   VC,
   IS
}
