// Stand-in for the treasury base library's interest request bill (period, principal and rules); a plain bean.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;

public class BizBillInfo {
    private BigDecimal loanAmount;
    private Date beginDate;
    private Date endDate;
    private RepaymentWayEnum repayWay;
    private BasisEnum basis;
    private Long currencyId;
    private boolean calOverInt;
    private BigDecimal overPoint;
    private IntHTRuleEnum htRule = IntHTRuleEnum.headnotail;
    private IntCalMethodEnum intCalMethod;
    private RoundRuleEnum round;

    public BigDecimal getLoanAmount() { return loanAmount; }
    public void setLoanAmount(BigDecimal loanAmount) { this.loanAmount = loanAmount; }
    public Date getBeginDate() { return beginDate; }
    public void setBeginDate(Date beginDate) { this.beginDate = beginDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public RepaymentWayEnum getRepayWay() { return repayWay; }
    public void setRepayWay(RepaymentWayEnum repayWay) { this.repayWay = repayWay; }
    public BasisEnum getBasis() { return basis; }
    public void setBasis(BasisEnum basis) { this.basis = basis; }
    public Long getCurrencyId() { return currencyId; }
    public void setCurrencyId(Long currencyId) { this.currencyId = currencyId; }
    public boolean isCalOverInt() { return calOverInt; }
    public void setCalOverInt(boolean calOverInt) { this.calOverInt = calOverInt; }
    public BigDecimal getOverPoint() { return overPoint; }
    public void setOverPoint(BigDecimal overPoint) { this.overPoint = overPoint; }
    public IntHTRuleEnum getHtRule() { return htRule; }
    public void setHtRule(IntHTRuleEnum htRule) { this.htRule = htRule; }
    public IntCalMethodEnum getIntCalMethod() { return intCalMethod; }
    public void setIntCalMethod(IntCalMethodEnum intCalMethod) { this.intCalMethod = intCalMethod; }
    public RoundRuleEnum getRound() { return round; }
    public void setRound(RoundRuleEnum round) { this.round = round; }
    /** Not kept: nothing here reads it back. */
    public void setIntSchemeId(Long intSchemeId) { }
}
