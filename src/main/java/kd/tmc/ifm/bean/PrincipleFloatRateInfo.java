package kd.tmc.ifm.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A principal tier of an interest object (depositint_entry): the principal from beginPrinciple up
 * to endPrinciple (none or zero: no upper bound) earns its floatRate (percent a year, negative when
 * subtracted) on top of the rate in force. In a split result beginPrinciple holds the part of the
 * principal that falls in the tier.
 */
public class PrincipleFloatRateInfo {
    private BigDecimal beginPrinciple;
    private BigDecimal endPrinciple;
    private BigDecimal floatRate;

    public static PrincipleFloatRateInfo build(BigDecimal beginPrinciple, BigDecimal endPrinciple, BigDecimal floatRate) {
        PrincipleFloatRateInfo info = new PrincipleFloatRateInfo();
        info.beginPrinciple = beginPrinciple == null ? BigDecimal.ZERO : beginPrinciple;
        info.endPrinciple = endPrinciple;
        info.floatRate = floatRate == null ? BigDecimal.ZERO : floatRate;
        return info;
    }

    /**
     * Splits a principal over the tiers, one part per tier it reaches, each with the tier's float
     * rate; a part no tier covers gets no float. The parts keep the principal's sign and add up to
     * it. Tiers 0-10000 (+0.1) and 10000- (+0.2) split 15000 into 10000 (+0.1) and 5000 (+0.2).
     */
    public static List<PrincipleFloatRateInfo> splitFloatRateByList(List<PrincipleFloatRateInfo> tiers, BigDecimal principle) {
        List<PrincipleFloatRateInfo> parts = new ArrayList<>();
        BigDecimal amount = principle.abs();
        BigDecimal covered = BigDecimal.ZERO;
        List<PrincipleFloatRateInfo> sorted = new ArrayList<>(tiers);
        sorted.sort(Comparator.comparing(PrincipleFloatRateInfo::getBeginPrinciple));
        for (PrincipleFloatRateInfo tier : sorted) {
            BigDecimal end = tier.endPrinciple;
            BigDecimal top = end == null || end.signum() <= 0 || end.compareTo(amount) > 0 ? amount : end;
            BigDecimal part = top.subtract(tier.beginPrinciple);
            if (part.signum() > 0) {
                parts.add(build(principle.signum() < 0 ? part.negate() : part, null, tier.floatRate));
                covered = covered.add(part);
            }
        }
        BigDecimal rest = amount.subtract(covered);
        if (rest.signum() > 0) {
            parts.add(build(principle.signum() < 0 ? rest.negate() : rest, null, BigDecimal.ZERO));
        }
        return parts;
    }

    public BigDecimal getBeginPrinciple() {
        return beginPrinciple;
    }

    public BigDecimal getEndPrinciple() {
        return endPrinciple;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }
}
