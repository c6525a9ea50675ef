package kd.tmc.ifm.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;

/**
 * One interest run of an interest object: its balances, the rates to use and the period.
 */
public class IntObjectCalcRequest {
    private Long currencyId;
    private Date beginDate;
    private Date endDate;
    private boolean calOverInt;
    private boolean preCallInt;
    private IntObjectInfo intObjectInfo;
    private RepaymentWayEnum repaymentWay;
    private List<RateInfo> rateList = new ArrayList<>();
    private List<AccountBalanceInfo> balanceList = new ArrayList<>();

    /**
     * Takes the balances as account balances without float rate; a missing principal counts as zero.
     */
    public IntObjectCalcRequest initBalanceList(List<PlanCallResult> balances) {
        balanceList = new ArrayList<>();
        for (PlanCallResult balance : balances) {
            BigDecimal principle = balance.getPrinciple() == null ? BigDecimal.ZERO : balance.getPrinciple();
            balanceList.add(AccountBalanceInfo.build(balance.isPayInt(), balance.getBizDate(), principle, BigDecimal.ZERO));
        }
        return this;
    }

    /**
     * The opening balance: the sum of the balances of the latest business date on or before the begin
     * date, zero without any (a first balance after the begin date is not charged before its date).
     */
    public BigDecimal getBalance() {
        Date last = null;
        BigDecimal balance = BigDecimal.ZERO;
        for (AccountBalanceInfo info : balanceList) {
            Date bizDate = info.getBizDate();
            if (beginDate != null && bizDate.after(beginDate)) {
                continue;
            }
            if (last == null || bizDate.after(last)) {
                last = bizDate;
                balance = info.getPrinciple();
            } else if (bizDate.equals(last)) {
                balance = balance.add(info.getPrinciple());
            }
        }
        return balance;
    }

    /**
     * The balances, in list order, as the engine's balance list; each keeps its float rate.
     */
    public List<PlanCallResult> transPlanCallResultList() {
        return new ArrayList<PlanCallResult>(balanceList);
    }

    /**
     * A copy with lists of its own, so changing them leaves this request as it was.
     */
    @Override
    public IntObjectCalcRequest clone() {
        IntObjectCalcRequest copy = new IntObjectCalcRequest();
        copy.currencyId = currencyId;
        copy.beginDate = beginDate;
        copy.endDate = endDate;
        copy.calOverInt = calOverInt;
        copy.preCallInt = preCallInt;
        copy.intObjectInfo = intObjectInfo;
        copy.repaymentWay = repaymentWay;
        copy.rateList = new ArrayList<>(rateList);
        copy.balanceList = new ArrayList<>(balanceList);
        return copy;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public IntObjectCalcRequest setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
        return this;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public IntObjectCalcRequest setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public IntObjectCalcRequest setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isCalOverInt() {
        return calOverInt;
    }

    public IntObjectCalcRequest setCalOverInt(boolean calOverInt) {
        this.calOverInt = calOverInt;
        return this;
    }

    public boolean isPreCallInt() {
        return preCallInt;
    }

    public IntObjectCalcRequest setPreCallInt(boolean preCallInt) {
        this.preCallInt = preCallInt;
        return this;
    }

    public IntObjectInfo getIntObjectInfo() {
        return intObjectInfo;
    }

    public IntObjectCalcRequest setIntObjectInfo(IntObjectInfo intObjectInfo) {
        this.intObjectInfo = intObjectInfo;
        return this;
    }

    public RepaymentWayEnum getRepaymentWay() {
        return repaymentWay;
    }

    public IntObjectCalcRequest setRepaymentWay(RepaymentWayEnum repaymentWay) {
        this.repaymentWay = repaymentWay;
        return this;
    }

    public List<RateInfo> getRateList() {
        return rateList;
    }

    public void setRateList(List<RateInfo> rateList) {
        this.rateList = rateList;
    }

    public List<AccountBalanceInfo> getBalanceList() {
        return balanceList;
    }

    public void setBalanceList(List<AccountBalanceInfo> balanceList) {
        this.balanceList = balanceList;
    }
}
