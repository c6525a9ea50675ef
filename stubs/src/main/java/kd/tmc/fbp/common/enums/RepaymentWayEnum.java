// Stand-in for the treasury base library's repayment way enum; names equal the stored values.
package kd.tmc.fbp.common.enums;

/** zhyeNew and zhye pass account balances to the interest engine; dqhb (principal at maturity) passes repayments. */
public enum RepaymentWayEnum {
    zhyeNew, zhye, dqhb
}
