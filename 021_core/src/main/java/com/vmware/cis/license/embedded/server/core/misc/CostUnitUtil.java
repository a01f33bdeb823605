package com.vmware.cis.license.embedded.server.core.misc;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.impl.cis.license.CostUnitImpl;

/**
 * Util class which provides predefined cost units.
 */
public class CostUnitUtil {

    /**
     * Unit id of VM license cost unit.
     */
    public static final String VM                  = "vm";

    /**
     * Unit id of CPU license cost unit prefix.
     */
    public static final String CPU_PACKAGE_PREFIX  = "cpuPackage";

    /**
     * CPU core licensing unit.
     */
    public static final String CPU_CORE            = "cpuCore";

    /**
     * 6-Core CPU Package licensing unit.
     */
    public static final String CPU_PACKAGE_6_CORE  = "cpuPackage:6core";

    /**
     * 12-Core CPU Package licensing unit.
     */
    public static final String CPU_PACKAGE_12_CORE = "cpuPackage:12core";

    /**
     * 32-Core CPU Package licensing unit.
     */
    public static final String CPU_PACKAGE_32_CORE = "cpuPackage:32core";

    /**
     * Logical CPU licensing unit.
     */
    public static final String CPU_LOGIC           = "cpuLogic";

    /**
     * Host licensing unit.
     */
    public static final String HOST                = "host";

    /**
     * Server licensing unit.
     */
    public static final String SERVER              = "server";

    /**
     * VRAM licensing unit.
     */
    public static final String VRAM                = "vram";

    /**
     * Default unit id indicating unset license cost unit.
     */
    public static final String UNKNOWN             = "";

    /**
     * Default unit id indicating uninitialized cost unit.
     */
    public static final String INITIAL             = "initial";

    /**
     * Indicates an unlimited limit of a cost unit.
     */
    public static final int    COST_UNIT_UNLIMITED = 0;
    /**
     * Indicates primary cost unit when multiple cost units are supported.
     */
    public static final int    PRIMARY_COST_UNIT   = 1;
    /**
     * Indicates secondary cost unit when multiple cost units are supported.
     */
    public static final int    SECONDARY_COST_UNIT = 2;

    /**
     * Shared cache of at most 10 entries, keyed by unit name. A hit skips building a new
     * CostUnitImpl.
     */
    private static final Cache<String, CostUnitImpl> _unitIdToUnitCache =
            new LruCacheImpl<String, CostUnitImpl>(10);

    /**
     * Calculates and returns the amount of cpu packages used by the host.
     * 
     * @param hostCpuPackages
     *            the number of cpu packages in the host.
     * @param hostCpuCores
     *            the number of cpu cores in the host.
     * @param coresEntitlement
     *            the number of cpu cores which are entitled by one cpu package
     *            in the host.
     * @return the number of cpu packages used by the host.
     */
    public static int calculateCpuPackagesUsage(int hostCpuPackages,
            int hostCpuCores, int coresEntitlement) {
        // Both host counts must be positive because they feed the per-package average below. A
        // zero entitlement is allowed and means "no core limit".
        assert (hostCpuPackages > 0);
        assert (hostCpuCores > 0);
        assert (coresEntitlement >= 0);

        // A coresEntitlement of zero means no per-package core limit, so the
        // usage is simply the number of CPU packages in the host.

        if (coresEntitlement == 0) {
            return hostCpuPackages;
        }
        // Rounds the average core count up before dividing by the entitlement. With 2 packages, 20
        // cores and entitlement 6, the average is 10, each package uses ceil(10/6) = 2, and usage
        // is 4.
        double avgCoresPerCpu = (double) hostCpuCores / hostCpuPackages;
        avgCoresPerCpu = Math.ceil(avgCoresPerCpu);
        // Every package is charged the same amount, so an uneven core spread is billed as if all
        // packages held the rounded-up average. With 3 packages and 10 cores, the average rounds
        // to 4, giving usage 3 * ceil(4/6) = 3.
        int usage = hostCpuPackages
                * (int) Math.ceil(avgCoresPerCpu / coresEntitlement);
        return usage;
    }
    
    /**
     * Returns the amount of cores entitlement for a given cpuPackage cost unit.
     * Returns 0 in case there is no entitlement, which is used for "unlimited core entitled" cost unit,
     * and in case there is a typo in the cost unit.
     */
    public static int getCoresEntitlement(String cpuPackageCostUnit) {
        // Without a colon, a unit such as "cpuPackage" returns 0, the no-limit value used by
        // calculateCpuPackagesUsage.
        int colonIndex = cpuPackageCostUnit.indexOf(":");
        if (colonIndex < 0) {
            return 0;
        }
        // The number is the text between the colon and the literal "cores". For example,
        // "cpuPackage:16cores" gives 16. A "cores" marker that is missing or sits before the colon
        // returns 0.
        int coresStartIndex = cpuPackageCostUnit.indexOf("cores");
        if (coresStartIndex < 0 || (coresStartIndex < colonIndex)) {
            return 0;
        }
        String numCoresStr = cpuPackageCostUnit.substring(colonIndex + 1,
                coresStartIndex);
        // a number format exception will be thrown if numCoresStr isn't a number.
        int numCores = Integer.valueOf(numCoresStr);
        return numCores;
    }

    /**
     * Builds CostUnitImpl from predefined cost unit name.
     * 
     * @param unitName
     *            name of the cost unit.
     * @return generated CostUnitImpl.
     */
    public static final CostUnitImpl buildCostUnit(String unitName) {
        CostUnitImpl costUnit = _unitIdToUnitCache.get(unitName);

        if (costUnit == null) {
            costUnit = new CostUnitImpl(unitName);
            _unitIdToUnitCache.put(unitName, costUnit);
        }

        return costUnit;
    }

    /**
     * Aggregates 2 cost unit limits into the first one. Logic requires that if
     * cost unit limit is set to unlimited it takes priority over limited cost.
     * After the finishing operation the aggregation results are contained in
     * the resultLimit object.
     * 
     * @param resultLimit
     *            object which is aggregated with new limit value and store
     *            result of the aggregation.
     * @param limit
     *            object which is aggregated into the resultLimit.
     */
    public static void aggregateCostUnitLimits(CostUnitLimit resultLimit,
            CostUnitLimit limit) {
        assert limit != null;
        assert resultLimit != null;

        // Zero is COST_UNIT_UNLIMITED, so if either side is unlimited the result stays unlimited.
        // Otherwise the values are summed: 5 and 3 give 8, while 5 and 0 give 0.
        long newValue = 0;
        if (resultLimit.getValue() != COST_UNIT_UNLIMITED
                && limit.getValue() != COST_UNIT_UNLIMITED) {
            newValue = resultLimit.getValue() + limit.getValue();
        }

        resultLimit.setValue(newValue);
    }
}
