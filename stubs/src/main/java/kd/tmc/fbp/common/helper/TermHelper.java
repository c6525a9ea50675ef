// Stand-in for the treasury base library's term helper; only the basis days the module asks for.
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;

public class TermHelper {

    /** Days of the interest year: 365 or 360, the begin date's year for Actual_Actual, 360 when no basis is given. */
    public static int getBasis_YearDay(Date beginDate, Date endDate, BasisEnum basis) {
        if (basis == BasisEnum.Actual_365) {
            return 365;
        }
        if (basis == BasisEnum.Actual_Actual) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(beginDate != null ? beginDate : endDate);
            return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return 360;
    }
}
