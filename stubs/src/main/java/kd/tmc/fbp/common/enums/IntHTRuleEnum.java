// Stand-in for the treasury base library's head/tail day rule enum (whether the first and last day accrue).
package kd.tmc.fbp.common.enums;

public enum IntHTRuleEnum {
    headnotail, noheadnotail, noheadtail, headtail
}
