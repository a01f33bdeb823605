/*
 * Pairs a server GUID with a list of per-product usage records and gives the pair value equality.
 * equals checks the GUID, then walks both lists in step, comparing each product's id and its
 * cost-unit usages by unit id and value, so other fields of the usage records play no part.
 * hashCode uses only the GUID, which stays consistent with equals because equal objects always
 * share a GUID.
 */
package com.vmware.cis.license.entitlement.management.model;

import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.ProductUsage;

import java.util.List;
import java.util.Objects;

public class VcenterProductFamilyUsage {
    private String serverGuid;
    private List<ProductUsage> productFamilyUsages;

    /**
     * Leaves both fields null; equals treats two null lists as equal to each other.
     */
    public VcenterProductFamilyUsage() {
    }

    public VcenterProductFamilyUsage(String serverGuid, List<ProductUsage> productFamilyUsages) {
        this.serverGuid = serverGuid;
        this.productFamilyUsages = productFamilyUsages;
    }

    public String getServerGuid() {
        return serverGuid;
    }

    public List<ProductUsage> getProductFamilyUsages() {
        return productFamilyUsages;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        VcenterProductFamilyUsage that = (VcenterProductFamilyUsage) object;
        return Objects.equals(serverGuid, that.serverGuid)
                && compareProductFamilyUsages(productFamilyUsages, that.productFamilyUsages);
    }

    /**
     * Compares by position, so the same usages in another order are unequal: [A, B] against [B, A]
     * fails at index 0 on the product id.
     */
    private static boolean compareProductFamilyUsages(
            List<ProductUsage> productFamilyUsages1,
            List<ProductUsage> productFamilyUsages2) {
        if (productFamilyUsages1 == productFamilyUsages2) {
            return true;
        }

        if (productFamilyUsages1 == null || productFamilyUsages2 == null) {
            return false;
        }

        if (productFamilyUsages1.size() != productFamilyUsages2.size()) {
            return false;
        }

        for (int i = 0; i < productFamilyUsages1.size(); i++) {
            ProductUsage thisProductUsage = productFamilyUsages1.get(i);
            ProductUsage thatProductUsage = productFamilyUsages2.get(i);
            if (!Objects.equals(thisProductUsage.getProductId(),
                    thatProductUsage.getProductId())) {
                return false;
            }
            if (!compareCostUnitUsages(thisProductUsage.getCostUnitsUsage(),
                    thatProductUsage.getCostUnitsUsage())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Two arrays match only if every slot has the same unit id and value, and a null array equals
     * only another null array.
     */
    private static boolean compareCostUnitUsages(
            CostUnitUsage[] thisUsages,
            CostUnitUsage[] thatUsages) {
        if (thisUsages == thatUsages) {
            return true;
        }

        if (thisUsages == null || thatUsages == null) {
            return false;
        }

        if (thisUsages.length != thatUsages.length) {
            return false;
        }

        for (int i = 0; i < thisUsages.length; i++) {
            CostUnitUsage thisUsage = thisUsages[i];
            CostUnitUsage thatUsage = thatUsages[i];
            if (!Objects.equals(thisUsage.getUnit().getId(),
                    thatUsage.getUnit().getId())) {
                return false;
            }
            if (thisUsage.getValue() != thatUsage.getValue()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Leaving the usages out of the hash is allowed because equal objects always have the same
        // GUID; objects that differ only in usages simply share a hash.
        return Objects.hash(serverGuid);
    }

    @Override
    public String toString() {
        return "VcenterProductFamilyUsage{" +
                "serverGuid='" + serverGuid + '\'' +
                ", productFamilyUsages=" + productFamilyUsages +
                '}';
    }
}
