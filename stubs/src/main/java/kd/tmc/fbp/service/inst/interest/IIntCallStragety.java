// Stand-in for the treasury base library's interest strategy interface.
package kd.tmc.fbp.service.inst.interest;

import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

public interface IIntCallStragety {

    /** The interest of the request's period; null when the request has no bill or no dates. */
    IntBillInfo callInt(IntCalRequest request);
}
