package kd.sdk.tmc.ifm.expoint;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A balance from an extension: the principal in force from its business date.
 */
public class ExtPlanCallResult {
    private Date bizDate;
    private BigDecimal principle;

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }
}
