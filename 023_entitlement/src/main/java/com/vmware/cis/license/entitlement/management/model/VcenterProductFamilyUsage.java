/*
 * Pairs one server GUID with a list of product usages and defines value equality for them.
 * ProductUsage and CostUnitUsage are compared through their getters: equals checks the GUID, then
 * walks both lists by index, comparing product id and then each cost unit's unit id and value.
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VcenterProductFamilyUsage that = (VcenterProductFamilyUsage) o;
        return Objects.equals(serverGuid, that.serverGuid)
                && compareProductFamilyUsages(productFamilyUsages, that.productFamilyUsages);
    }

    /**
     * Lists are matched by position: [A, B] and [B, A] are unequal even with the same elements.
     * Two null lists are equal; a null list and a non-null list are not. Elements must be
     * non-null, since their getters are called directly.
     */
    private static boolean compareProductFamilyUsages(List<ProductUsage> productFamilyUsages1, List<ProductUsage> productFamilyUsages2) {
        if (productFamilyUsages1 == productFamilyUsages2) return true;
        if (productFamilyUsages1 == null || productFamilyUsages2 == null || productFamilyUsages1.size() != productFamilyUsages2.size()) return false;

        for (int i = 0; i < productFamilyUsages1.size(); i++) {
            ProductUsage thisProductUsage = productFamilyUsages1.get(i);
            ProductUsage thatProductUsage = productFamilyUsages2.get(i);
            if (!Objects.equals(thisProductUsage.getProductId(), thatProductUsage.getProductId())) return false;
            if (!compareCostUnitUsages(thisProductUsage.getCostUnitsUsage(), thatProductUsage.getCostUnitsUsage())) return false;
        }
        return true;
    }

    /**
     * Same identity and null rules as the list comparison; each unit must be non-null because
     * getUnit().getId() is called on both sides.
     */
    private static boolean compareCostUnitUsages(CostUnitUsage[] thisUsages, CostUnitUsage[] thatUsages) {
        if (thisUsages == thatUsages) return true;
        if (thisUsages == null || thatUsages == null) return false;
        if (thisUsages.length != thatUsages.length) return false;

        for (int i = 0; i < thisUsages.length; i++) {
            CostUnitUsage thisUsage = thisUsages[i];
            CostUnitUsage thatUsage = thatUsages[i];
            if (!Objects.equals(thisUsage.getUnit().getId(), thatUsage.getUnit().getId())) return false;
            if (thisUsage.getValue() != thatUsage.getValue()) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Objects that differ only in their usages get the same hash; this is allowed, since
        // equals still separates them.
        return Objects.hash(serverGuid);
    }

    @Override
    public String toString() {
        // The usage list is printed through the list's own toString, so the detail depends on
        // ProductUsage's toString.
        return new StringBuilder()
                .append("VcenterProductFamilyUsage{").append("serverGuid='")
                .append(serverGuid).append('\'')
                .append(", productFamilyUsages=").append(productFamilyUsages).append('}')
                .toString();
    }
}
