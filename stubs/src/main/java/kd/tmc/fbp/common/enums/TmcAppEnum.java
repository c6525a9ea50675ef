// Stand-in for the treasury base library's application enum; only the members this module calls.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    FCS, IFM, CAS, TMC, CFM;

    /** The app id: the lower-case app number. */
    public String getId() {
        return name().toLowerCase();
    }

    public String getValue() {
        return name().toLowerCase();
    }
}
