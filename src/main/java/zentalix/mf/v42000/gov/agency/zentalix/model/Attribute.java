package zentalix.mf.v42000.gov.agency.zentalix.model;

import java.util.Comparator;
import java.util.Objects;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixAttributePrefix;

/**
 * One named list that a code belongs to or that a formula asks for, with the prefix that says
 * which codes of the claim it is looked up on. Ordered by prefix, then list name, then negation.
 */
public final class Attribute implements Comparable<Attribute> {

    /**
     * Enum prefixes compare in declaration order (NONE, PDX, SDX, ANY, ONLY). False sorts before
     * true, so a plain attribute comes just before its negated twin.
     */
    private static final Comparator<Attribute> ORDER = Comparator
            .comparing(Attribute::getPrefix)
            .thenComparing(Attribute::getListName)
            .thenComparing(attribute -> attribute.negated);

    private final ZentalixAttributePrefix prefix;
    private final boolean negated;
    private final String listName;

    /**
     * An attribute without prefix, as procedures, clusters and severities have.
     */
    public Attribute(String listName) {
        // Never negated.
        this(ZentalixAttributePrefix.NONE, listName);
    }

    public Attribute(ZentalixAttributePrefix prefix, String listName) {
        this(prefix, false, listName);
    }

    public Attribute(ZentalixAttributePrefix prefix, boolean negated, String listName) {
        this.prefix = prefix;
        this.negated = negated;
        this.listName = listName;
    }

    public ZentalixAttributePrefix getPrefix() {
        return prefix;
    }

    public String getListName() {
        return listName;
    }

    @Override
    public int compareTo(Attribute other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute) obj;
        // The prefix is an enum, so == compares it. listName must not be null here.
        return prefix == other.prefix && negated == other.negated && listName.equals(other.listName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(prefix, negated, listName);
    }

    @Override
    public String toString() {
        // For example, a negated SDX attribute on list x prints as ~SDX:x, while a NONE prefix
        // prints the bare list name.
        return (negated ? "~" : "") + (prefix == ZentalixAttributePrefix.NONE ? "" : prefix + ":") + listName;
    }
}
