// Stand-in for the treasury base library's message types; only the members this module calls.
package kd.tmc.fbp.common.mq;

public enum TmcMQTypeEnum {
    AUTO_ASYNC_DEL_RECPAY
}
