package kd.sdk.tmc.ifm.expoint;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of demand-deposit interest: supplies the balances of an inner account instead of
 * the module's own.
 */
public interface IInstBalanceCalcSecondDev {

    /**
     * The balances (each in force from its business date) to charge interest on from beginDate to
     * endDate; null or empty keeps the module's balances.
     */
    List<ExtPlanCallResult> getExtInstBalance(DynamicObject innerAcct, DynamicObject currency, Date beginDate, Date endDate);
}
