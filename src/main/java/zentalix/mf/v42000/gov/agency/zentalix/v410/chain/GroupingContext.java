/*
 * Holds the DRG formula matches from one grouping pass: a pre-grouping match, a reroute match and
 * a PDX match, plus a state saying which step has been recorded. Builder setters move the state:
 * withPreMatch moves it to PDX and withPdxMatch to DONE, while withRerouteMatch leaves it alone.
 * toBuilder lets a stage add its match to an existing context and build a new one. Null matches
 * become new empty formulas, so the getters never return null. getMatch and needReroute choose a
 * match by state, and a non-empty reroute match always wins.
 */
package zentalix.mf.v42000.gov.agency.zentalix.v410.chain;

import java.util.Set;

import zentalix.mf.v42000.gov.agency.zentalix.model.Attribute;
import zentalix.mf.v42000.gov.agency.zentalix.model.ZentalixMatchedDrgFormula;

public final class GroupingContext {
	/**
	 * Only the builder changes the state, moving it forward as matches are recorded: PRE, then
	 * PDX, then DONE.
	 */
	private enum LogicState {
		PRE,
		PDX,
		DONE}

	private final LogicState logicState;
	private final ZentalixMatchedDrgFormula preMatch;
	private final ZentalixMatchedDrgFormula rerouteMatch;
	private final ZentalixMatchedDrgFormula pdxMatch;

	private GroupingContext(ZentalixMatchedDrgFormula preMatch,
			ZentalixMatchedDrgFormula rerouteMatch,
			ZentalixMatchedDrgFormula pdxMatch,
			LogicState logicState) {
		this.logicState = logicState;
		this.preMatch = preMatch == null ? new ZentalixMatchedDrgFormula() : preMatch;
		this.rerouteMatch = rerouteMatch == null ? new ZentalixMatchedDrgFormula() : rerouteMatch;
		this.pdxMatch = pdxMatch == null ? new ZentalixMatchedDrgFormula() : pdxMatch;
	}
	public ZentalixMatchedDrgFormula getPreMatch() {return preMatch;}
	/**
	 * Returns false once a reroute match exists. Otherwise it checks the pre match in PDX state
	 * and the PDX match in any other state. Example: in PDX state with an empty reroute match and
	 * a pre match whose reroute MDC is 5, the result is true.
	 */
	public boolean needReroute() {
		boolean result;
		if(!rerouteMatch.isEmpty()) {
			result = false;
		}
		else if(logicState == LogicState.PDX) {
			result = preMatch.getReRouteMdcId() != 0;
		}
		else {
			result = pdxMatch.getReRouteMdcId() != 0;
		}
		return result;
	}
	/**
	 * The exact negation of isEmpty.
	 */
	public boolean hasMatch() {
		return !(preMatch.isEmpty() && rerouteMatch.isEmpty() && pdxMatch.isEmpty());
	}
	/**
	 * Returns the pre match only in PDX state; in both PRE and DONE it returns the PDX match.
	 */
	public ZentalixMatchedDrgFormula getPreviousStateMatch() {
		if(logicState == LogicState.PDX) {
			return preMatch;
		}
		else {
			return pdxMatch;
		}
	}
	public boolean isEmpty() {
		return preMatch.isEmpty() && pdxMatch.isEmpty() && rerouteMatch.isEmpty();
	}
	/**
	 * Returns true when either chosen match is empty, so two empty contexts count as different.
	 * Otherwise it compares the chosen matches' DRG numbers.
	 */
	public boolean differentDrgs(GroupingContext other) {
		ZentalixMatchedDrgFormula thisMatch = this.getMatch();
		ZentalixMatchedDrgFormula otherMatch = other.getMatch();
		if(thisMatch.isEmpty() || otherMatch.isEmpty()) {
			return true;
		}
		return thisMatch.getDrg() != otherMatch.getDrg();
	}
	public int getMatchDrg() {return this.getMatch().getDrg();}
	public int getMatchRerouteMdc() {return this.getMatch().getReRouteMdcId();}
	public Set<Attribute> getMatchAttributes() {return this.getMatch().getMatchedAttributes();}
	/**
	 * Picks the reroute match if it is non-empty. Otherwise it picks the PDX match only in DONE
	 * state, and the pre match in PRE and PDX. Example: DONE with an empty reroute match gives the
	 * PDX match.
	 */
	public ZentalixMatchedDrgFormula getMatch() {
		ZentalixMatchedDrgFormula result = preMatch;
		if(!rerouteMatch.isEmpty()) {
			result = rerouteMatch;
		}
		else if(logicState == LogicState.DONE) {
			result = pdxMatch;
		}
		return result;
	}
	public static GroupingContextBuilder builder() {
		return new GroupingContextBuilder();
	}

	public GroupingContextBuilder toBuilder() {
		return new GroupingContextBuilder(this);
	}
	public static final class GroupingContextBuilder {
		private ZentalixMatchedDrgFormula preMatch;
		private ZentalixMatchedDrgFormula rerouteMatch;
		private ZentalixMatchedDrgFormula pdxMatch;
		private LogicState logicState = LogicState.PRE;

		private GroupingContextBuilder() {
		}

		/**
		 * Copies the same formula references rather than copying the formulas themselves.
		 */
		private GroupingContextBuilder(GroupingContext other) {
			this.preMatch = other.preMatch;
			this.rerouteMatch = other.rerouteMatch;
			this.pdxMatch = other.pdxMatch;
			this.logicState = other.logicState;
		}

		/**
		 * Call order matters: calling this after withPdxMatch moves the state back from DONE to
		 * PDX.
		 */
		public GroupingContextBuilder withPreMatch(
				ZentalixMatchedDrgFormula preMatch) {
			this.preMatch = preMatch;
			logicState = LogicState.PDX;
			return this;
		}

		public GroupingContextBuilder withRerouteMatch(
				ZentalixMatchedDrgFormula rerouteMatch) {
			this.rerouteMatch = rerouteMatch;
			return this;
		}

		public GroupingContextBuilder withPdxMatch(
				ZentalixMatchedDrgFormula pdxMatch) {
			this.pdxMatch = pdxMatch;
			logicState = LogicState.DONE;
			return this;
		}

		public GroupingContext build() {
			return new GroupingContext(preMatch,
					rerouteMatch,
					pdxMatch,
					logicState);
		}
	}
}
