package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

/**
 * Represents a self balancing binary range search tree that records which int ranges are present.
 *
 * Ranges in the tree can be combined, or merged, such that a range that completely overlaps one or more
 * nodes in the tree will have those nodes and any children flattened into the new range.  Ranges that only partially
 * overlap will split when added and can be further split by adding subsequent overlapping lower/upper
 * range values.
 */
public class BooleanRangeTree {
	/**
	 * Guarded by this instance's monitor; every public method reads or replaces it only inside
	 * synchronized(this).
	 */
	private Node root;

	/**
	 * Represents the base range tree node; holds a left and right node for children and the int range it covers.
	 */
	public static class Node {
		/**
		 * Both bounds are inclusive: get matches a key when low <= key <= high.
		 */
		private int low;
		private int high;
		/**
		 * A leaf has height 1 and getHeight gives 0 for null, so the balance factor of a leaf is
		 * 0.
		 */
		private int height;
		private Node left;
		private Node right;

		private Node(int low, int high) {
			this.low = low;
			this.high = high;
			this.height = 1;
		}

		public int getLow() {
			return low;
		}

		public int getHigh() {
			return high;
		}
	}

	private int getHeight(Node tree) {
		if(tree == null)
			return 0;

		return tree.height;
	}

	private int calculateBalanceFactor(Node tree) {
		if(tree == null)
			return 0;

		return getHeight(tree.left) - getHeight(tree.right);
	}

	private void updateHeight(Node tree) {
		tree.height = Math.max(getHeight(tree.left), getHeight(tree.right)) + 1;
	}

	/**
	 * The left child becomes the subtree root and its old right subtree moves under the old root.
	 * Heights are updated bottom-up, old root first, because the new root's height depends on it.
	 */
	private Node rotateRight(Node tree) {
		Node newTree = tree.left;
		Node movingTree = newTree.right;

		// rotate
		newTree.right = tree;
		tree.left = movingTree;

		// update heights
		updateHeight(tree);
		updateHeight(newTree);

		return newTree;
	}

	private Node rotateLeft(Node tree) {
		Node newTree = tree.right;
		Node movingTree = newTree.left;

		// rotate
		newTree.left = tree;
		tree.right = movingTree;

		// update heights
		updateHeight(tree);
		updateHeight(newTree);

		return newTree;
	}

	/**
	 * Recomputes this node's height, then rotates when the two subtree heights differ by more than
	 * one. Callers must store the returned node in place of the one passed in.
	 */
	private Node balance(Node root) {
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
	 * Adds a range to the tree; the tree will be automatically re-balanced to keep search efficiency.
	 *
	 * @param low The lower range value to add.
	 * @param high The upper range value to add.
	 */
	public void add(int low, int high) {
		synchronized (this) {
			this.root = add(root, low, high);
		}
	}

	/**
	 * Recursive insert that returns the new subtree root. Splits cut at low - 1 and high + 1, so
	 * ranges are closed integer intervals. For example, with root [1,10], add(4,6) makes the root
	 * [4,6], adds [1,3] on the left and adds [7,10] on the right.
	 */
	private Node add(Node root, int low, int high) {
		if(root == null) {
			return new Node(low, high);
		}

		if(low > root.high) {// low is greater than high range so add to the right
			root.right = add(root.right, low, high);
		} else if(high < root.low) {// high is less than the roots low range so add to the left
			root.left = add(root.left, low, high);
		} else if(low <= root.low && high >= root.high) {  // current root is completely within the range so merge ranges
			root.low = low;
			root.high = high;

			// The node now holds the whole new range, so what its subtrees hold inside it goes:
			// ranges wholly inside are removed, and ranges reaching in are cut back to the parts
			// below low and above high.
			root.left = keepBelow(root.left, low);
			root.right = keepAbove(root.right, high);
		} else if(low > root.low && high >= root.high) {  // low is within root's range => add right and shrink root's high
			// For example, with root [1,10], add(5,15) puts [5,15] in the right subtree and
			// shrinks the root to [1,4].
			root.right = add(root.right, low, high);
			root.high = low - 1;
		} else if(low <= root.low) {  // low is equal or less than root's low range => add to the left and shrink root's low
			// For example, with root [5,10], add(1,7) puts [1,7] in the left subtree and shrinks
			// the root to [8,10].
			root.left = add(root.left, low, high);
			root.low = high + 1;
		} else {  // range resides inside root range => split root around the range
			// The outer pieces are inserted before the bounds are overwritten, because these calls
			// read root.low and root.high.
			root.left = add(root.left, root.low, low - 1);
			root.right = add(root.right, high + 1, root.high);
			root.high = high;
			root.low = low;
		}

		return balance(root);
	}

	/**
	 * Returns the subtree cut back to the parts of its ranges below bound: a range holding bound
	 * ends just before it, and ranges at or above it are dropped (with everything above them).
	 * Used when a new range replaces a node, for the node's left subtree.
	 */
	private Node keepBelow(Node tree, int bound) {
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
		tree.high = bound - 1;
		tree.right = null;
		return balance(tree);
	}

	/**
	 * Returns the subtree cut back to the parts of its ranges above bound: a range holding bound
	 * starts just after it, and ranges at or below it are dropped (with everything below them).
	 * Used when a new range replaces a node, for the node's right subtree.
	 */
	private Node keepAbove(Node tree, int bound) {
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
		tree.low = bound + 1;
		tree.left = null;
		return balance(tree);
	}

	/**
	 * Returns whether the given rangeKey is within any of the ranges within the tree.
	 *
	 * @param rangeKey range key value to search for within the given tree ranges
	 * @return boolean true if a range contains the key
	 */
	public boolean get(int rangeKey) {
		synchronized (this) {
			Node r = get(root, rangeKey);

			return r != null;
		}
	}

	private Node get(Node tree, int rangeKey) {
		if(tree == null)
			return null;

		if(rangeKey >= tree.low && rangeKey <= tree.high)
			return tree;

		if(rangeKey < tree.low)
			return get(tree.left, rangeKey);

		return get(tree.right, rangeKey);
	}

	/**
	 * Returns the Node at the given rangeKey within any of the ranges within the tree; null if it doesn't exist.
	 *
	 * @param rangeKey range key value to search for within the given tree ranges
	 * @return Node the node found
	 */
	public Node getNode(int rangeKey) {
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
	private int size(Node root, int size) {
		if(root == null)
			return size;

		if(root.left != null)
			size = size(root.left, size);

		if(root.right != null)
			size = size(root.right, size);

		return ++size;
	}

	/**
	 * Returns the upper range value of the highest node in the tree; null if the tree is empty.
	 *
	 * @return Integer the upper range value of the highest node in the tree
	 */
	public Integer getHighestRangeValue() {
		// Returns a boxed Integer so an empty tree can yield null instead of a sentinel value.
		synchronized (this) {
			if(root == null)
				return null;

			Node highestNode = getNodeForHighValue(root);

			return highestNode.high;
		}
	}

	private Node getNodeForHighValue(Node tree) {
		if(tree == null)
			return null;

		while(tree.right != null)
			tree = tree.right;

		return  tree;
	}

	/**
	 * Returns the lower range value of the lowest node in the tree; null if the tree is empty.
	 *
	 * @return Integer the lower range value of the lowest node in the tree
	 */
	public Integer getLowestRangeValue() {
		synchronized (this) {
			if(root == null)
				return null;

			Node lowestNode = getNodeForLowValue(root);

			return lowestNode.low;
		}
	}

	private Node getNodeForLowValue(Node tree) {
		if(tree == null)
			return null;

		while(tree.left != null)
			tree = tree.left;

		return tree;
	}
}
