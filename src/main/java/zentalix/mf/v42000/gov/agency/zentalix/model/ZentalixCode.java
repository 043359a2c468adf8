package zentalix.mf.v42000.gov.agency.zentalix.model;

import java.util.HashSet;
import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.enumeration.ZentalixGroupingImpact;

/**
 * A code of the claim with its attributes, and the marks saying which grouping it counted for.
 */
public abstract class ZentalixCode {

    private final String value;
    /**
     * Not final: setAttributes swaps the whole set, and getAttributes hands out the live one, so
     * callers can add to it.
     */
    private Set<Attribute> attributes = new HashSet<>();
    private boolean initialMarked;
    private boolean finalMarked;
    /**
     * Starts at NONE until grouping sets it.
     */
    private ZentalixGroupingImpact drgImpact = ZentalixGroupingImpact.NONE;

    protected ZentalixCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public Set<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Set<Attribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Exact match: the prefix, the negation and the list name must all be equal.
     */
    public boolean hasAttribute(Attribute attribute) {
        return attributes.contains(attribute);
    }

    /**
     * True when any attribute of the code, whatever its prefix, has this list name.
     */
    public boolean hasAttribute(String listName) {
        // Walks every attribute, unlike the set lookup of hasAttribute(Attribute).
        return attributes.stream().anyMatch(attribute -> attribute.getListName().equals(listName));
    }

    public boolean isInitialMarked() {
        return initialMarked;
    }

    public void setInitialMarked(boolean initialMarked) {
        this.initialMarked = initialMarked;
    }

    public boolean isFinalMarked() {
        return finalMarked;
    }

    public void setFinalMarked(boolean finalMarked) {
        this.finalMarked = finalMarked;
    }

    public ZentalixGroupingImpact getDrgImpact() {
        return drgImpact;
    }

    public void setDrgImpact(ZentalixGroupingImpact drgImpact) {
        this.drgImpact = drgImpact;
    }

    /**
     * Takes back the final mark: the code no longer counts for the final grouping, and keeps only
     * the initial part of its impact.
     */
    public void resetFlagsFinal() {
        finalMarked = false;
        // Overwrites any earlier impact. BOTH or FINAL becomes INITIAL when the code is
        // initial-marked, and NONE otherwise.
        drgImpact = initialMarked ? ZentalixGroupingImpact.INITIAL : ZentalixGroupingImpact.NONE;
    }
}
