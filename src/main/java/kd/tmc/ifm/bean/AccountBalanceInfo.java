package kd.tmc.ifm.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.model.interest.PlanCallResult;

/**
 * A balance in force from its business date, with the float rate (percent a year, added to the
 * rate in force) of the principal tier it belongs to. Balances sharing a date add up.
 */
public class AccountBalanceInfo extends PlanCallResult {
    public static AccountBalanceInfo build(boolean payInt, Date bizDate, BigDecimal principle, BigDecimal floatRate) {
        AccountBalanceInfo info = new AccountBalanceInfo();
        info.setPayInt(payInt);
        info.setBizDate(bizDate);
        info.setPrinciple(principle);
        info.setFloatRate(floatRate);
        return info;
    }

    /**
     * Takes the free amount off each balance, towards zero and not past it: with 100 free, 250
     * becomes 150, -250 becomes -150 and 80 becomes 0.
     */
    public static void subtractFreeBalance(BigDecimal freeBalance, List<AccountBalanceInfo> balances) {
        if (freeBalance.signum() <= 0) {
            return;
        }
        for (AccountBalanceInfo balance : balances) {
            BigDecimal principle = balance.getPrinciple();
            BigDecimal left = principle.abs().subtract(freeBalance);
            balance.setPrinciple(left.signum() <= 0 ? BigDecimal.ZERO : principle.signum() > 0 ? left : left.negate());
        }
    }
}
