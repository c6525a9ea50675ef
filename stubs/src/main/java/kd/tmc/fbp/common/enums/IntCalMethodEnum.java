// Stand-in for the treasury base library's interest calculation method enum (round per segment or once on the total).
package kd.tmc.fbp.common.enums;

public enum IntCalMethodEnum {
    periodcallint, totalcallint
}
