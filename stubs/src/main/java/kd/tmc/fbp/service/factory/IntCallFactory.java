// Stand-in for the treasury base library's interest strategy factory.
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.interest.SegmentIntCallStragety;

public class IntCallFactory {

    /** Balance ways read the repay list as balances; any other way, or none, as repayments. */
    public static IIntCallStragety getInstance(RepaymentWayEnum repayWay) {
        return new SegmentIntCallStragety(repayWay == RepaymentWayEnum.zhyeNew || repayWay == RepaymentWayEnum.zhye);
    }
}
