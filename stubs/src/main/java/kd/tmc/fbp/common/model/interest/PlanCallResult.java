// Stand-in for the treasury base library's dated principal entry (a repayment, or a balance for balance ways); a plain bean.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class PlanCallResult {
    private Date bizDate;
    private BigDecimal principle;
    private boolean payInt;
    private BigDecimal floatRate;

    public Date getBizDate() { return bizDate; }
    public void setBizDate(Date bizDate) { this.bizDate = bizDate; }
    public BigDecimal getPrinciple() { return principle; }
    public void setPrinciple(BigDecimal principle) { this.principle = principle; }
    /** For a repayment: its interest was already paid with it, so this calculation leaves that amount out. */
    public boolean isPayInt() { return payInt; }
    public void setPayInt(boolean payInt) { this.payInt = payInt; }
    /** For a balance: percent a year added to the rate in force for this part of the principal; null is none. */
    public BigDecimal getFloatRate() { return floatRate; }
    public void setFloatRate(BigDecimal floatRate) { this.floatRate = floatRate; }
}
