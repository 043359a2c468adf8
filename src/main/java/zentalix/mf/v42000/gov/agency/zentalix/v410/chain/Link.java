package zentalix.mf.v42000.gov.agency.zentalix.v410.chain;

import com.quaranix.his.cer.foundation.exception.FoundationException;

import java.util.Objects;

/**
 * One step of the chain: takes a context and returns the next context with a flag saying whether
 * to go on.
 */
public interface Link {

	class LinkResult {
		/**
		 * Holds the context for the next chain.
		 */
		private final ProcessingContext context;

		/**
		 * Determines if the chain processing should continue.
		 */
		private final boolean continueProcessing;

		public LinkResult(ProcessingContext context, boolean continueProcessing) {
			this.context = context;
			this.continueProcessing = continueProcessing;
		}

		public ProcessingContext getContext() {
			return context;
		}

		public boolean continueProcessing() {
			return continueProcessing;
		}
	}//LinkResult end

	LinkResult execute(ProcessingContext context) throws FoundationException;

	/**
	 * Link the chain together.
	 */
	default Link compose(Link before) {
		Objects.requireNonNull(before);
		// Runs before first, then this link on its output. If before says stop, this link is
		// skipped and before's result is returned as is, so a.compose(b) runs b then a.
		return context -> {
			LinkResult linkResult = before.execute(context);
			if (!linkResult.continueProcessing) {
				return linkResult;
			}

			return execute(linkResult.getContext());
		};
	}//compose end

}//Link interface end
