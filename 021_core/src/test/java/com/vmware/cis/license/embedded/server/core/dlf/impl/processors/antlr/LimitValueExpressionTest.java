/*
 * Checks that cost unit limit expressions are turned into capacities, and that bad or unresolvable
 * expressions are refused. One test feeds a three-unit costUnit attribute, one entitlement and a
 * key limit of 8 through CostUnitsProcessor. The other calls the ANTLR evaluator directly with
 * expressions it must reject.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.CostUnit;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementType;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.Entitlement;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.CostUnitsProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The DLF's cost unit limits are expressions evaluated by the ANTLR lexer, parser and evaluator:
 * key limit, entitlements, earlier cost units, memory values, sums and products.
 */
public class LimitValueExpressionTest {

   @Test
   public void evaluatesCostUnitLimitExpressionsOfTheDlf() throws Exception {
      CostUnitsProcessor processor = new CostUnitsProcessor(new AntlrLimitValueEvaluator());
      Map<String, String> attributes = Collections.singletonMap("costUnit",
            "cpu:he:asset:multiply(fromKey(), 2)"
            + "&vram:se:license:sum(fromCostUnit(\"cpu\"), multiply(fromEntitlement(\"ram\"), 1g))"
            + "&disk:ne:product:2t");
      List<Entitlement> entitlements = Collections.singletonList(new Entitlement("ram", 3, null, null));

      // The third argument, 8, is the key limit that fromKey() returns inside the cpu expression.
      List<CostUnit> costUnits = processor.getCostUnits(attributes, entitlements, 8);

      assertEquals(3, costUnits.size());
      // The cpu limit is multiply(fromKey(), 2), which gives 8 * 2 = 16.
      assertEquals(16, costUnits.get(0).getCapacity());
      assertEquals(EnforcementType.hardEnforced, costUnits.get(0).getEnforcementType());
      // fromCostUnit("cpu") reads the 16 already computed for cpu earlier in the same attribute.
      // fromEntitlement("ram") gives 3, and 1g counts as 1024, so the sum is 16 + 3 * 1024.
      assertEquals(16 + 3 * 1024, costUnits.get(1).getCapacity());
      // The t suffix counts as 1024 * 1024, so 2t gives 2 * 1024 * 1024. The long literal keeps
      // the expected value in long arithmetic.
      assertEquals(2L * 1024 * 1024, costUnits.get(2).getCapacity());
   }

   @Test
   public void refusesMalformedOrUnresolvableExpressions() {
      AntlrLimitValueEvaluator evaluator = new AntlrLimitValueEvaluator();
      Map<String, Entitlement> none = Collections.emptyMap();
      // In order the expressions are: an unclosed call, an upper-case suffix, two bare numbers, an
      // infix operator, and fromKey() where entitlement evaluation has no key limit. Each one must
      // raise the decoder exception, and the expression is passed as the failure message.
      for (String expr : new String[] { "sum(1, 2", "4G", "1 2", "2*3", "fromKey()" }) {
         assertThrows(DlfLicenseDataDecoderException.class, () -> evaluator.evalEntitlementLimitValue(expr), expr);
      }
      // fromEntitlement names "ram", but the entitlement map is empty, so the reference cannot be
      // resolved.
      assertThrows(DlfLicenseDataDecoderException.class,
            () -> evaluator.evalCostUnitLimitValue("fromEntitlement(\"ram\")", none, Collections.emptyMap(), 1));
   }
}
