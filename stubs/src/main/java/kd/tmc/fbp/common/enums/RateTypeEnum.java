// Stand-in for the treasury base library's rate period enum; rates are percent a year.
package kd.tmc.fbp.common.enums;

public enum RateTypeEnum {
    YEAR
}
