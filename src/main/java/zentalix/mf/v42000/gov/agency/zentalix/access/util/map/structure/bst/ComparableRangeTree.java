package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

import java.util.function.Function;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

/**
 * Represents a self balancing binary range search tree.
 *
 * This search tree structure has an additional property that allows the tree to hold a range in addition to a value.
 * This allows ranges in the tree to be combined, or merged, such that a range that completely overlaps one or more
 * nodes in the tree will have those nodes and any children flattened into the new range.  Ranges that only partially
 * overlap will split when added and can be further split by adding subsequent overlapping lower/upper
 * range values.
 *
 * @param <B> Represents an ordered range data type; e.g. Integer, Float, String, etc.
 * @param <T> Represents any arbitrary type of data; e.g. ArrayList of Object, etc.
 */
public abstract class ComparableRangeTree<B extends Comparable<B>, T> {
	/**
	 * Guarded by this instance's monitor; every public method reads or replaces it only inside
	 * synchronized(this).
	 */
	private Node<B, T> root;

	/**
	 * Must return the value just above (increment) or just below (decrement) val in B's order.
	 * Split pieces end at decrement(low) and start at increment(high), so these two methods decide
	 * where neighbouring ranges meet.
	 */
	protected abstract B increment(B val);
	protected abstract B decrement(B val);

	/**
	 * Represents the base range tree node; holds a left and right node for children with a generic data type
	 * to represent the tree's storage capacity.
	 *
	 * @param <B> Represents an ordered range data type; e.g. Integer, Float, String, etc.
	 * @param <T> Represents any arbitrary type of data; e.g. ArrayList of Object, etc.
	 */
	public static class Node<B, T> {
		private B low;
		private B high;
		private T data;
		private Node<B, T> left;
		private Node<B, T> right;
		private int height;

		private Node(B low, B high, T data) {
			this.low = low;
			this.high = high;
			this.data = data;
			this.height = 1;
		}

		public T getData() {
			return data;
		}

		public void setData(T data) {
			this.data = data;
		}

		public B getLow() {
			return low;
		}

		public B getHigh() {
			return high;
		}
	}

	private int getHeight(Node<B, T> tree) {
		if(tree == null)
			return 0;

		return tree.height;
	}

	private int calculateBalanceFactor(Node<B, T> tree) {
		if(tree == null)
			return 0;

		return getHeight(tree.left) - getHeight(tree.right);
	}

	private void updateHeight(Node<B, T> tree) {
		tree.height = Math.max(getHeight(tree.left), getHeight(tree.right)) + 1;
	}

	private Node<B, T> rotateRight(Node<B, T> tree) {
		Node<B, T> newTree = tree.left;
		Node<B, T> movingTree = newTree.right;

		// rotate
		newTree.right = tree;
		tree.left = movingTree;

		// update heights
		updateHeight(tree);
		updateHeight(newTree);

		return newTree;
	}

	private Node<B, T> rotateLeft(Node<B, T> tree) {
		Node<B, T> newTree = tree.right;
		Node<B, T> movingTree = newTree.left;

		// rotate
		newTree.left = tree;
		tree.right = movingTree;

		// update heights
		updateHeight(tree);
		updateHeight(newTree);

		return newTree;
	}

	private Node<B, T> balance(Node<B, T> root) {
		if(root == null)
			return null;

		updateHeight(root);

		// calculate balance factor of current root
		int balanceFactor = calculateBalanceFactor(root);

		// calculate balance factor of left child
		int leftBalanceFactor = calculateBalanceFactor(root.left);

		// check for LL case and balance
		if(balanceFactor > 1 && leftBalanceFactor >= 0)  // Left heavy (LL case)
			return rotateRight(root);

		// left rotation then right rotation needed (LR case)
		if(balanceFactor > 1) {
			root.left = rotateLeft(root.left);

			return rotateRight(root);
		}

		// calculate balance factor of right child
		int rightBalanceFactor = calculateBalanceFactor(root.right);

		// check for RR case
		if(balanceFactor < -1 && rightBalanceFactor <= 0) // balance factor < -1 => Right heavy (RR Case)
			return rotateLeft(root);

		// right rotation then left rotation (RL case)
		if(balanceFactor < -1) {
			root.right = rotateRight(root.right);

			return rotateLeft(root);
		}

		return root;
	}

	/**
	 * Adds a range and data to the tree; the tree will be automatically re-balanced to keep search efficiency.
	 *
	 * @param low <B> The lower range value to add.
	 * @param high <B> The upper range value to add.
	 * @param data <T> The value to store for the range.
	 * @return T Returns the value added to the tree.
	 */
	public T add(B low, B high, T data) {
		// The given data is returned as passed, after the lock is released.
		synchronized (this) {
			this.root = add(root, low, high, data);
		}

		return data;
	}

	/**
	 * When a range is split, the parts outside the new range keep the node's old data, and only
	 * the covered part takes the new data.
	 */
	private Node<B, T> add(Node<B, T> root, B low, B high, T data) {
		if(root == null) {
			return new Node<>(low, high, data);
		}

		if(low.compareTo(root.high) > 0) {// low is greater than high range so add to the right
			root.right = add(root.right, low, high, data);
		} else if(high.compareTo(root.low) < 0) {// high is less than the roots low range so add to the left
			root.left = add(root.left, low, high, data);
		} else if(low.compareTo(root.low) <= 0 && high.compareTo(root.high) >= 0) {  // current root is completely within the range so merge ranges
			root.low = low;
			root.high = high;
			root.data = data;

			// The node now holds the whole new range, so what its subtrees hold inside it goes:
			// ranges wholly inside are removed, and ranges reaching in are cut back to the parts
			// below low and above high.
			root.left = keepBelow(root.left, low);
			root.right = keepAbove(root.right, high);
		} else if(low.compareTo(root.low) > 0 && high.compareTo(root.high) >= 0) {  // low is within root's range => add right and shrink root's high
			root.right = add(root.right, low, high, data);
			root.high = decrement(low);
		} else if(low.compareTo(root.low) <= 0) {  // low is equal or less than root's low range => add to the left and shrink root's low
			root.left = add(root.left, low, high, data);
			root.low = increment(high);
		} else {  // range resides inside root range => split root around the range
			// These pieces reuse root.low, root.high and root.data, so they must be inserted
			// before those fields are overwritten below.
			root.left = add(root.left, root.low, decrement(low), root.data);
			root.right = add(root.right, increment(high), root.high, root.data);
			root.high = high;
			root.low = low;
			root.data = data;
		}

		return balance(root);
	}

	/**
	 * Combines the data of every part of the given range with the mapping function; parts of the range not yet in the
	 * tree are added with the result of applying the function to null.  The tree will be automatically re-balanced.
	 *
	 * @param low <B> The lower range value to combine.
	 * @param high <B> The upper range value to combine.
	 * @param func Function mapping the existing data (or null) to the new data.
	 */
	public void combine(B low, B high, Function<T, ? extends T> func) {
		synchronized (this) {
			this.root = combine(root, low, high, func);
		}
	}

	/**
	 * Applies func exactly once to every part of [low, high]. Parts that no node covers get
	 * func.apply(null), and parts of existing nodes outside the range keep their old data.
	 */
	private Node<B, T> combine(Node<B, T> root, B low, B high, Function<T, ? extends T> func) {
		// do not add when the low value is greater than the high; an empty range results when a bound
		// is incremented/decremented past the other bound
		// A piece past a node is skipped when the range ends where the node does: that piece is
		// empty, and at the end of B (such as LocalDate.MAX or MIN) increment or decrement would throw.
		if(low.compareTo(high) > 0)
			return root;

		if(root == null) {
			return new Node<>(low, high, func.apply(null));
		}

		if(low.compareTo(root.high) > 0) {// low is greater than high range so add to the right
			root.right = combine(root.right, low, high, func);
		} else if(high.compareTo(root.low) < 0) {// high is less than the roots low range so add to the left
			root.left = combine(root.left, low, high, func);
		} else {
			if(low == root.low && high == root.high) {  // exact match; combine the data with the callback function
				root.data = func.apply(root.data);  // combine with data matching the range exactly

				return balance(root);
			} else if(low.compareTo(root.low) <= 0 && high.compareTo(root.high) >= 0) {  // root bounds is completely within the range
				// as ranges are bigger/wider than the root node, add data to the root
				root.left = low.compareTo(root.low) == 0 ? root.left
						: combine(root.left, low, decrement(root.low), func);
				root.right = high.compareTo(root.high) == 0 ? root.right
						: combine(root.right, increment(root.high), high, func);
				// The parts of the range below and above this node have already gone to the
				// children with func, so this node's own part is combined here.
				root.data = func.apply(root.data);  // combine with root data
			} else if(low.compareTo(root.low) > 0 && high.compareTo(root.high) >= 0) {  // low is within root's range => split off root's lower part and raise root's low
				// The lambda reads root.data when it runs, which is inside this call and before
				// root.data is reassigned below. Moving the func.apply line above it would give
				// the split-off part the combined data.
				root.left = combine(root.left, root.low, decrement(low), (k) -> root.data);
				root.right = high.compareTo(root.high) == 0 ? root.right
						: combine(root.right, increment(root.high), high, func);
				root.low = low;
				root.data = func.apply(root.data);
			} else if(low.compareTo(root.low) <= 0) {  // high is within root's range => split off root's upper part and lower root's high
				root.left = low.compareTo(root.low) == 0 ? root.left
						: combine(root.left, low, decrement(root.low), func);
				// The split-off upper part keeps the old data because func.apply on root.data runs
				// only after this call.
				root.right = combine(root.right, increment(high), root.high, (k) -> root.data);
				root.high = high;
				root.data = func.apply(root.data);
			} else {  // range resides inside root range => split root around the range
				// Both outer pieces take the old data; root.data is replaced only after both calls
				// return.
				root.left = combine(root.left, root.low, decrement(low), (k) -> root.data);
				root.right = combine(root.right, increment(high), root.high, (k) -> root.data);
				root.data = func.apply(root.data);
				root.low = low;
				root.high = high;
			}
		}

		return balance(root);
	}

	/**
	 * Returns the subtree cut back to the parts of its ranges below bound: a range holding bound
	 * ends just before it, and ranges at or above it are dropped (with everything above them).
	 * Used when a new range replaces a node, for the node's left subtree.
	 */
	private Node<B, T> keepBelow(Node<B, T> tree, B bound) {
		if (tree == null) {
			return null;
		}
		if (tree.high.compareTo(bound) < 0) {
			tree.right = keepBelow(tree.right, bound);
			return balance(tree);
		}
		if (bound.compareTo(tree.low) <= 0) {
			return keepBelow(tree.left, bound);
		}
		tree.high = decrement(bound);
		tree.right = null;
		return balance(tree);
	}

	/**
	 * Returns the subtree cut back to the parts of its ranges above bound: a range holding bound
	 * starts just after it, and ranges at or below it are dropped (with everything below them).
	 * Used when a new range replaces a node, for the node's right subtree.
	 */
	private Node<B, T> keepAbove(Node<B, T> tree, B bound) {
		if (tree == null) {
			return null;
		}
		if (bound.compareTo(tree.low) < 0) {
			tree.left = keepAbove(tree.left, bound);
			return balance(tree);
		}
		if (tree.high.compareTo(bound) <= 0) {
			return keepAbove(tree.right, bound);
		}
		tree.low = increment(bound);
		tree.left = null;
		return balance(tree);
	}

	/**
	 * Returns the <T> data at the given <B> rangeKey within any of the ranges within the map; null if it doesn't exist.
	 *
	 * @param rangeKey <B> range key value to search for within the given tree ranges
	 * @return T range data represented within the tree
	 */
	public T get(B rangeKey) {
		synchronized (this) {
			Node<B, T> r = get(root, rangeKey);

			if(r != null)
				return r.data;

			return null;
		}
	}

	private Node<B, T> get(Node<B, T> tree, B rangeKey) {
		if(tree == null)
			return null;

		if(rangeKey.compareTo(tree.low) >= 0 && rangeKey.compareTo(tree.high) <= 0)
			return tree;

		if(rangeKey.compareTo(tree.low) < 0)
			return get(tree.left, rangeKey);

		return get(tree.right, rangeKey);
	}

	/**
	 * Returns the Node at the given <B> rangeKey within any of the ranges within the map; null if it doesn't exist.
	 *
	 * @param rangeKey <B> range key value to search for within the given tree ranges
	 * @return Node<B, T> the node found
	 */
	public Node<B, T> getNode(B rangeKey) {
		synchronized (this) {
			return get(root, rangeKey);
		}
	}

	/**
	 * Returns the size of the tree by traversing nodes.
	 *
	 * @return int representing the number of ranges found on the tree.
	 */
	public int size() {
		synchronized (this) {
			return size(root, 0);
		}
	}

	/**
	 * Counts nodes by threading the running total through the recursion; an empty tree gives 0.
	 */
	private int size(Node<B, T> root, int size) {
		if(root == null)
			return size;

		if(root.left != null)
			size = size(root.left, size);

		if(root.right != null)
			size = size(root.right, size);

		return ++size;
	}

	/**
	 * Returns the upper range value and data of the highest node in the tree; null if the tree is empty.
	 *
	 * @return RangeValue the upper range value and data of the highest node in the tree
	 */
	public RangeValue<B, T> getHighestRangeValue() {
		synchronized (this) {
			if(root == null)
				return null;

			Node<B, T> highestNode = getNodeForHighValue(root);

			// Only the high bound is paired with the data; the node's low bound is not returned.
			return new RangeValue<>(highestNode.high, highestNode.data);
		}
	}

	private Node<B, T> getNodeForHighValue(Node<B, T> tree) {
		if(tree == null)
			return null;

		while(tree.right != null)
			tree = tree.right;

		return  tree;
	}

	/**
	 * Returns the lower range value and data of the lowest node in the tree; null if the tree is empty.
	 *
	 * @return RangeValue the lower range value and data of the lowest node in the tree
	 */
	public RangeValue<B, T> getLowestRangeValue() {
		synchronized (this) {
			if(root == null)
				return null;

			Node<B, T> lowestNode = getNodeForLowValue(root);

			// Only the low bound is paired with the data; the node's high bound is not returned.
			return new RangeValue<>(lowestNode.low, lowestNode.data);
		}
	}

	private Node<B, T> getNodeForLowValue(Node<B, T> tree) {
		if(tree == null)
			return null;

		while(tree.left != null)
			tree = tree.left;

		return tree;
	}


}
