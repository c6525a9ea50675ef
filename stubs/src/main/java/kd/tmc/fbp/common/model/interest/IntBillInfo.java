// Stand-in for the treasury base library's interest result (amount, period and details); a plain bean.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntBillInfo {
    private BigDecimal amount;
    private Date bizDate;
    private Date beginDate;
    private Date endDate;
    private List<IntBillDetailInfo> details = new ArrayList<>();

    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public Date getBizDate() { return bizDate; }
    public void setBizDate(Date bizDate) { this.bizDate = bizDate; }
    public Date getBeginDate() { return beginDate; }
    public void setBeginDate(Date beginDate) { this.beginDate = beginDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    /** The live list: callers sort it and add to it in place. */
    public List<IntBillDetailInfo> getDetails() { return details; }
    public void setDetails(List<IntBillDetailInfo> details) { this.details = details; }
}
