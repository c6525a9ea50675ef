// Stand-in for the treasury base library's rate entry (percent a year from its effective date); a plain bean.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import kd.tmc.fbp.common.enums.RateTypeEnum;

public class RateInfo {
    private Date effectiveDate;
    private BigDecimal rate;
    private RateTypeEnum rateType;

    public Date getEffectiveDate() { return effectiveDate; }
    public void setEffectiveDate(Date effectiveDate) { this.effectiveDate = effectiveDate; }
    public BigDecimal getRate() { return rate; }
    public void setRate(BigDecimal rate) { this.rate = rate; }
    public RateTypeEnum getRateType() { return rateType; }
    public void setRateType(RateTypeEnum rateType) { this.rateType = rateType; }

    /** Equal when date (by time), rate (by value) and type agree, so a set keeps one of them. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RateInfo)) {
            return false;
        }
        RateInfo other = (RateInfo) o;
        return Objects.equals(time(effectiveDate), time(other.effectiveDate)) && rateType == other.rateType
                && (rate == null ? other.rate == null : other.rate != null && rate.compareTo(other.rate) == 0);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time(effectiveDate), rate == null ? null : rate.stripTrailingZeros(), rateType);
    }

    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }
}
