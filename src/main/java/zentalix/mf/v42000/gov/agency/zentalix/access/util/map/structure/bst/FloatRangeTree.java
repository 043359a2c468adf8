package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

import java.util.function.Function;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

/**
 * Represents a self balancing binary range search tree with float ranges.
 *
 * This search tree structure has an additional property that allows the tree to hold a range in addition to a value.
 * This allows ranges in the tree to be combined, or merged, such that a range that completely overlaps one or more
 * nodes in the tree will have those nodes and any children flattened into the new range.  Ranges that only partially
 * overlap will split when added and can be further split by adding subsequent overlapping lower/upper
 * range values.
 *
 * @param <T> Represents any arbitrary type of data; e.g. ArrayList of Object, etc.
 */
public class FloatRangeTree<T> {
	/**
	 * Guarded by this instance's monitor; every public method reads or replaces it only inside
	 * synchronized(this).
	 */
	private Node<T> root;

	/**
	 * Represents the base range tree node; holds a left and right node for children with a generic data type
	 * to represent the tree's storage capacity.
	 *
	 * @param <T> Represents any arbitrary type of data; e.g. ArrayList of Object, etc.
	 */
	public static class Node<T> {
		/**
		 * Both bounds are inclusive: get matches a key when low <= key <= high. Splits cut at
		 * the next float below or above a bound, so no key between two pieces is left out.
		 */
		private float low;
		private float high;
		private int height;
		private T data;
		private Node<T> left;
		private Node<T> right;

		private Node(float low, float high, T data) {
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

		public float getLow() {
			return low;
		}

		public float getHigh() {
			return high;
		}
	}

	private int getHeight(Node<T> tree) {
		if(tree == null)
			return 0;

		return tree.height;
	}

	private int calculateBalanceFactor(Node<T> tree) {
		if(tree == null)
			return 0;

		return getHeight(tree.left) - getHeight(tree.right);
	}

	private void updateHeight(Node<T> tree) {
		tree.height = Math.max(getHeight(tree.left), getHeight(tree.right)) + 1;
	}

	private Node<T> rotateRight(Node<T> tree) {
		Node<T> newTree = tree.left;
		Node<T> movingTree = newTree.right;

		// rotate
		newTree.right = tree;
		tree.left = movingTree;

		// update heights
		updateHeight(tree);
		updateHeight(newTree);

		return newTree;
	}

	private Node<T> rotateLeft(Node<T> tree) {
		Node<T> newTree = tree.right;
		Node<T> movingTree = newTree.left;

		// rotate
		newTree.left = tree;
		tree.right = movingTree;

		// update heights
		updateHeight(tree);
		updateHeight(newTree);

		return newTree;
	}

	private Node<T> balance(Node<T> root) {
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
	 * @param low The lower range value to add.
	 * @param high The upper range value to add.
	 * @param data <T> The value to store for the range.
	 * @return T Returns the value added to the tree.
	 */
	public T add(float low, float high, T data) {
		synchronized (this) {
			this.root = add(root, low, high, data);
		}

		return data;
	}

	/**
	 * Recursive insert that returns the new subtree root. For example, with root [1,10]=A,
	 * add(4,6,B) gives A from 1 to just below 4, [4,6]=B and A from just above 6 to 10.
	 */
	private Node<T> add(Node<T> root, float low, float high, T data) {
		if(root == null) {
			return new Node<>(low, high, data);
		}

		if(low > root.high) {// low is greater than high range so add to the right
			root.right = add(root.right, low, high, data);
		} else if(high < root.low) {// high is less than the roots low range so add to the left
			root.left = add(root.left, low, high, data);
		} else if(low <= root.low && high >= root.high) {  // current root is completely within the range so merge ranges
			root.low = low;
			root.high = high;
			root.data = data;

			// The node now holds the whole new range, so what its subtrees hold inside it goes:
			// ranges wholly inside are removed, and ranges reaching in are cut back to the parts
			// below low and above high.
			root.left = keepBelow(root.left, low);
			root.right = keepAbove(root.right, high);
		} else if(low > root.low && high >= root.high) {  // low is within root's range => add right and shrink root's high
			root.right = add(root.right, low, high, data);
			// For example, with root [1,10]=A, add(5,15,B) puts [5,15]=B on the right and leaves
			// the root as A from 1 to just below 5.
			root.high = Math.nextDown(low);
		} else if(low <= root.low) {  // low is equal or less than root's low range => add to the left and shrink root's low
			root.left = add(root.left, low, high, data);
			// For example, with root [5,10]=A, add(1,7,B) puts [1,7]=B on the left and leaves the
			// root as A from just above 7 to 10.
			root.low = Math.nextUp(high);
		} else {  // range resides inside root range => split root around the range
			// These pieces read root.low, root.high and root.data, so they must be inserted before
			// those fields are overwritten below.
			root.left = add(root.left, root.low, Math.nextDown(low), root.data);
			root.right = add(root.right, Math.nextUp(high), root.high, root.data);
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
	 * @param low The lower range value to combine.
	 * @param high The upper range value to combine.
	 * @param func Function mapping the existing data (or null) to the new data.
	 */
	public void combine(float low, float high, Function<T, ? extends T> func) {
		synchronized (this) {
			this.root = combine(root, low, high, func);
		}
	}

	/**
	 * Applies func once to every part of [low, high]. For example, with [1,10]=A, combine(5,15,f)
	 * gives A up to just below 5, [5,10]=f(A) and f(null) from just above 10 to 15.
	 */
	private Node<T> combine(Node<T> root, float low, float high, Function<T, ? extends T> func) {
		// do not add when the low value is greater than the high; an empty range results when a bound
		// is incremented/decremented past the other bound
		// At either end of the type (-Float.MAX_VALUE and Float.MAX_VALUE, or past them at an
		// infinity) nothing lies past a node, so that piece is skipped instead of adding a bogus
		// range.
		if(low > high)
			return root;

		if(root == null) {
			return new Node<>(low, high, func.apply(null));
		}

		if(low > root.high) {// low is greater than high range so add to the right
			root.right = combine(root.right, low, high, func);
		} else if(high < root.low) {// high is less than the roots low range so add to the left
			root.left = combine(root.left, low, high, func);
		} else {
			if(low == root.low && high == root.high) {  // exact match; combine the data with the callback function
				root.data = func.apply(root.data);  // combine with data matching the range exactly

				return balance(root);
			} else if(low <= root.low && high >= root.high) {  // root bounds is completely within the range
				// as ranges are bigger/wider than the root node, add data to the root
				root.left = root.low <= -Float.MAX_VALUE ? root.left
						: combine(root.left, low, Math.nextDown(root.low), func);
				// The parts of the range below and above this node have already gone to the
				// children with func, so this node's own part is combined on the next line.
				root.right = root.high >= Float.MAX_VALUE ? root.right
						: combine(root.right, Math.nextUp(root.high), high, func);
				root.data = func.apply(root.data);  // combine with root data
			} else if(low > root.low && high >= root.high) {  // low is within root's range => split off root's lower part and raise root's low
				// The lambda reads root.data when it runs, which is inside this call and before
				// root.data is reassigned below. Moving the func.apply line above it would give
				// the split-off part the combined data.
				root.left = combine(root.left, root.low, Math.nextDown(low), (k) -> root.data);
				root.right = root.high >= Float.MAX_VALUE ? root.right
						: combine(root.right, Math.nextUp(root.high), high, func);
				root.low = low;
				root.data = func.apply(root.data);
			} else if(low <= root.low) {  // high is within root's range => split off root's upper part and lower root's high
				root.left = root.low <= -Float.MAX_VALUE ? root.left
						: combine(root.left, low, Math.nextDown(root.low), func);
				// The split-off upper part keeps the old data because func.apply on root.data runs
				// only after this call.
				root.right = combine(root.right, Math.nextUp(high), root.high, (k) -> root.data);
				root.high = high;
				root.data = func.apply(root.data);
			} else {  // range resides inside root range => split root around the range
				// Both outer pieces take the old data; root.data is replaced only after both calls
				// return.
				root.left = combine(root.left, root.low, Math.nextDown(low), (k) -> root.data);
				root.right = combine(root.right, Math.nextUp(high), root.high, (k) -> root.data);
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
	private Node<T> keepBelow(Node<T> tree, float bound) {
		if (tree == null) {
			return null;
		}
		if (tree.high < bound) {
			tree.right = keepBelow(tree.right, bound);
			return balance(tree);
		}
		if (bound <= tree.low) {
			return keepBelow(tree.left, bound);
		}
		tree.high = Math.nextDown(bound);
		tree.right = null;
		return balance(tree);
	}

	/**
	 * Returns the subtree cut back to the parts of its ranges above bound: a range holding bound
	 * starts just after it, and ranges at or below it are dropped (with everything below them).
	 * Used when a new range replaces a node, for the node's right subtree.
	 */
	private Node<T> keepAbove(Node<T> tree, float bound) {
		if (tree == null) {
			return null;
		}
		if (bound < tree.low) {
			tree.left = keepAbove(tree.left, bound);
			return balance(tree);
		}
		if (tree.high <= bound) {
			return keepAbove(tree.right, bound);
		}
		tree.low = Math.nextUp(bound);
		tree.left = null;
		return balance(tree);
	}

	/**
	 * Returns the <T> data at the given rangeKey within any of the ranges within the map; null if it doesn't exist.
	 *
	 * @param rangeKey range key value to search for within the given tree ranges
	 * @return T range data represented within the tree
	 */
	public T get(float rangeKey) {
		synchronized (this) {
			Node<T> r = get(root, rangeKey);

			if(r != null)
				return r.data;

			return null;
		}
	}

	/**
	 * Java monitors are re-entrant, so taking this lock again on each recursive step, while get or
	 * getNode already holds it, does not block.
	 */
	private Node<T> get(Node<T> tree, float rangeKey) {
		synchronized (this) {
			if(tree == null)
				return null;

			if(rangeKey >= tree.low && rangeKey <= tree.high)
				return tree;

			if(rangeKey < tree.low)
				return get(tree.left, rangeKey);

			return get(tree.right, rangeKey);
		}
	}

	/**
	 * Returns the Node at the given rangeKey within any of the ranges within the map; null if it doesn't exist.
	 *
	 * @param rangeKey range key value to search for within the given tree ranges
	 * @return Node<T> the node found
	 */
	public Node<T> getNode(float rangeKey) {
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
	private int size(Node<T> root, int size) {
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
	public RangeValue<Float, T> getHighestRangeValue() {
		synchronized (this) {
			if(root == null)
				return null;

			Node<T> highestNode = getNodeForHighValue(root);

			// The float high bound is autoboxed to Float for RangeValue; the node's low bound is
			// not returned.
			return new RangeValue<>(highestNode.high, highestNode.data);
		}
	}

	private Node<T> getNodeForHighValue(Node<T> tree) {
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
	public RangeValue<Float, T> getLowestRangeValue() {
		synchronized (this) {
			if(root == null)
				return null;

			Node<T> lowestNode = getNodeForLowValue(root);

			return new RangeValue<>(lowestNode.low, lowestNode.data);
		}
	}

	private Node<T> getNodeForLowValue(Node<T> tree) {
		if(tree == null)
			return null;

		while(tree.left != null)
			tree = tree.left;

		return tree;
	}


}
