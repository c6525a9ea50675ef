// Stand-in for the treasury base library's interest segment helper: splits a period at rate changes.
package kd.tmc.fbp.service.inst.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;

public class IntSegmentHelper {

    /**
     * One detail (begin date and rate) per rate in force within [beginDate, endDate]: the latest rate
     * effective on or before beginDate starts at beginDate, later ones at their effective dates. When no
     * rate is in force on beginDate, the earliest rate is used from beginDate. No rates give no details.
     */
    public static List<IntBillDetailInfo> getSubRate(Set<RateInfo> rates, Date beginDate, Date endDate) {
        List<RateInfo> sorted = new ArrayList<>();
        if (rates != null) {
            for (RateInfo rate : rates) {
                if (rate != null && rate.getEffectiveDate() != null) {
                    sorted.add(rate);
                }
            }
        }
        sorted.sort(Comparator.comparing(RateInfo::getEffectiveDate));
        Date begin = DateUtils.truncateDate(beginDate);
        Date end = DateUtils.truncateDate(endDate);
        List<IntBillDetailInfo> details = new ArrayList<>();
        RateInfo first = null;
        for (RateInfo rate : sorted) {
            Date effective = DateUtils.truncateDate(rate.getEffectiveDate());
            if (!effective.after(begin)) {
                first = rate;
            } else if (!effective.after(end)) {
                // Of two rates from the same day, the later in the sorted order wins.
                if (!details.isEmpty() && details.get(details.size() - 1).getBeginDate().compareTo(effective) == 0) {
                    details.remove(details.size() - 1);
                }
                details.add(detail(effective, rate));
            }
        }
        if (first != null) {
            details.add(0, detail(begin, first));
        } else if (!details.isEmpty()) {
            details.get(0).setBeginDate(begin);
        } else if (!sorted.isEmpty()) {
            details.add(detail(begin, sorted.get(0)));
        }
        return details;
    }

    /** Sorts by begin date, ends each detail the day before the next begins (the last on endDate), counts its days and numbers it. */
    public static List<IntBillDetailInfo> orderAGenEndDateAndDays(List<IntBillDetailInfo> details, Date endDate) {
        details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        for (int i = 0; i < details.size(); i++) {
            IntBillDetailInfo detail = details.get(i);
            Date end = i + 1 < details.size() ? DateUtils.getLastDay(details.get(i + 1).getBeginDate(), 1)
                    : DateUtils.truncateDate(endDate);
            detail.setEndDate(end);
            detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), end));
            detail.setSeq(i + 1);
        }
        return details;
    }

    private static IntBillDetailInfo detail(Date begin, RateInfo rate) {
        IntBillDetailInfo detail = IntBillDetailInfo.build(0, begin, BigDecimal.ZERO);
        detail.setRate(rate.getRate() == null ? BigDecimal.ZERO : rate.getRate());
        return detail;
    }
}
