// Stand-in for the host platform's remote service dispatcher (kd.bos); only the members this module calls.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.exception.KDBizException;
import kd.fi.cas.service.TmcBookService;
import kd.tmc.cfm.service.IntCalcService;

public class DispatchServiceHelper {
    /** Calls the local replacement of the app's service; the cloud id is not used. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String target = appId + "/" + serviceName + "." + methodName;
        switch (target) {
            case "cas/tmcbookservice.book":
                return TmcBookService.book((String) params[0]);
            case "cas/tmcbookservice.cancelBook":
                return TmcBookService.cancelBook((String) params[0], params[1]);
            case "cas/tmcbookservice.validateBeforeCancelBook":
                return TmcBookService.validateBeforeCancelBook((String) params[0], params[1]);
            case "cfm/intCalcService.callLoanInt":
                return IntCalcService.callLoanInt((Long) params[0], (Date) params[1], (Date) params[2]);
            case "cfm/intCalcService.calRepayInt":
                return IntCalcService.calRepayInt((Long) params[0], (Date) params[1], (BigDecimal) params[2]);
            default:
                throw new KDBizException("No service " + target + " in cloud " + cloudId + ".");
        }
    }
}
