package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

import java.util.function.Function;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

/**
 * <pre>
 * A self-balancing AVL tree of short ranges. Uses short primitive types for
 * traversing the tree to reduce the memory required.
 * 
 * Nodes are kept in range order by comparing the bounds to find where each
 * range fits in the tree.
 * </pre>
 *
 * @param <T> type of the value stored for each range
 */
public class ShortRangeTree<T> {

    private Node<T> root;

    /**
     * Container used internally by the tree.
     *
     * @param <T> type of the value stored for the range
     */
    public static class Node<T> {

        private short low;
        private short high;
        private int height;
        private T data;

        private Node<T> left;
        private Node<T> right;

        private Node(short low, short high, T data) {
            this.low = low;
            this.high = high;
            this.data = data;
            height = 1; // New nodes are leaf nodes, so height = 1
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public short getLow() {
            return low;
        }

        public short getHigh() {
            return high;
        }
    }

    private int getHeight(Node<T> node) {
        if (node == null) {
            return 0;
        }
        return node.height;
    }

    private int calculateBalanceFactor(Node<T> node) {
        if (node == null) {
            return 0;
        }
        return getHeight(node.left) - getHeight(node.right);
    }

    private void updateHeight(Node<T> node) {
        node.height = Math.max(getHeight(node.left), getHeight(node.right)) + 1;
    }

    private Node<T> rotateRight(Node<T> node) {
        Node<T> leftChild = node.left;
        Node<T> rightChild = leftChild.right;

        leftChild.right = node;
        node.left = rightChild;

        updateHeight(node);
        updateHeight(leftChild);

        return leftChild;
    }

    private Node<T> rotateLeft(Node<T> node) {
        Node<T> rightChild = node.right;
        Node<T> leftChild = rightChild.left;

        rightChild.left = node;
        node.right = leftChild;

        updateHeight(node);
        updateHeight(rightChild);

        return rightChild;
    }

    private Node<T> balance(Node<T> node) {
        if (node == null) {
            return null;
        }
        updateHeight(node);

        int balanceFactor = calculateBalanceFactor(node);
        int balanceFactorLeft = calculateBalanceFactor(node.left);

        // Left Left Case
        if (balanceFactor > 1 && balanceFactorLeft >= 0) {
            return rotateRight(node);
        }
        // Left Right Case
        if (balanceFactor > 1) {
            node.left = rotateLeft(node.left);
            return rotateRight(node);
        }

        int balanceFactorRight = calculateBalanceFactor(node.right);

        // Right Right Case
        if (balanceFactor < -1 && balanceFactorRight <= 0) {
            return rotateLeft(node);
        }
        // Right Left Case
        if (balanceFactor < -1) {
            node.right = rotateRight(node.right);
            return rotateLeft(node);
        }
        return node;
    }

    public T add(short low, short high, T data) {
        synchronized (this) {
            this.root = add(this.root, low, high, data);
        }
        return data;
    }

    private Node<T> add(Node<T> node, short low, short high, T data) {
        if (node == null) {
            return new Node<>(low, high, data);
        } else if (low > node.high) {
            node.right = add(node.right, low, high, data);
        } else if (high < node.low) {
            node.left = add(node.left, low, high, data);
        } else if (low <= node.low && high >= node.high) {
            node.low = low;
            node.high = high;
            node.data = data;
            // The node now holds the whole new range, so what its subtrees hold inside it goes:
            // ranges wholly inside are removed, and ranges reaching in are cut back to the parts
            // below low and above high.
            node.left = keepBelow(node.left, low);
            node.right = keepAbove(node.right, high);
        } else if (low > node.low && high >= node.high) {
            node.right = this.add(node.right, low, high, data);
            // The arithmetic promotes to int, so the result is cast back to short; low is greater
            // than node.low here, so low-1 stays within range.
            node.high = (short) (low - 1);
        } else if (low <= node.low) {
            node.left = this.add(node.left, low, high, data);
            // high is below node.high here, so high+1 fits in a short.
            node.low = (short) (high + 1);
        } else {
            // The new range lies strictly inside the node, so the node's old value is reinserted
            // as two side pieces. For example, node 1..10 with new range 4..6 gives 1..3 on the
            // left and 7..10 on the right.
            node.left = this.add(node.left, node.low, (short) (low - 1), node.data);
            node.right = this.add(node.right, (short) (high + 1), node.high, node.data);
            node.high = high;
            node.low = low;
            node.data = data; 
        }
        return balance(node);
    }
    
    public void combine(short low, short high, Function<T, ? extends T> mappingFunction) {
        synchronized (this) {
            this.root = combine(this.root, low, high, mappingFunction);
        }
    }

    private Node<T> combine(Node<T> node, short low, short high, Function<T, ? extends T> mappingFunction) {
        // Splitting can produce an empty piece, such as low-1 < low, and that piece leaves the
        // subtree unchanged.
        // Nothing lies below Short.MIN_VALUE or above Short.MAX_VALUE, so the pieces past a node
        // at either end are skipped: node.low - 1 or node.high + 1 would wrap around to the
        // other end and add a bogus range.
        if (low > high) {
            return node;
        } else if (node == null) {
            // Parts of the range not covered by any node are filled with the mapping of a null
            // value.
            return new Node<>(low, high, mappingFunction.apply(null));
        } else if (low > node.high) {
            node.right = combine(node.right, low, high, mappingFunction);
        } else if (high < node.low) {
            node.left = combine(node.left, low, high, mappingFunction);
        } else if (low == node.low && high == node.high) {
            node.data = mappingFunction.apply(node.data);
            return balance(node);
        } else if (low <= node.low && high >= node.high) { // If there is spillover on both sides of the node.
            node.left = node.low == Short.MIN_VALUE ? node.left
                    : combine(node.left, low, (short) (node.low - 1), mappingFunction);
            node.right = node.high == Short.MAX_VALUE ? node.right
                    : combine(node.right, (short) (node.high + 1), high, mappingFunction);
            node.data = mappingFunction.apply(node.data);
        } else if (low > node.low && high >= node.high) { // If there is no spillover on the left side of the node.
            // The part below low keeps the node's current value, which is read before node.data is
            // remapped at the next step.
            node.left = combine(node.left, node.low, (short) (low - 1), k -> node.data);
            node.right = node.high == Short.MAX_VALUE ? node.right
                    : combine(node.right, (short) (node.high + 1), high, mappingFunction);
            node.low = low;
            node.data = mappingFunction.apply(node.data);
        } else if (low <= node.low) { // If there is no spillover on the right side of the node.
            node.left = node.low == Short.MIN_VALUE ? node.left
                    : combine(node.left, low, (short) (node.low - 1), mappingFunction);
            node.right = combine(node.right, (short) (high + 1), node.high, k -> node.data);
            node.high = high;
            node.data = mappingFunction.apply(node.data);
        } else { // If there is overlap on both sides of the node.
            // Both outer pieces must capture the old value, so node.data is replaced only after
            // both calls.
            node.left = combine(node.left, node.low, (short) (low - 1), k -> node.data);
            node.right = combine(node.right, (short) (high + 1), node.high, k -> node.data);
            node.data = mappingFunction.apply(node.data);
            node.low = low;
            node.high = high;
        }
        return balance(node);
    }

    /**
     * Returns the subtree cut back to the parts of its ranges below bound: a range holding bound
     * ends just before it, and ranges at or above it are dropped (with everything above them).
     * Used when a new range replaces a node, for the node's left subtree.
     */
    private Node<T> keepBelow(Node<T> tree, short bound) {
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
        tree.high = (short) (bound - 1);
        tree.right = null;
        return balance(tree);
    }

    /**
     * Returns the subtree cut back to the parts of its ranges above bound: a range holding bound
     * starts just after it, and ranges at or below it are dropped (with everything below them).
     * Used when a new range replaces a node, for the node's right subtree.
     */
    private Node<T> keepAbove(Node<T> tree, short bound) {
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
        tree.low = (short) (bound + 1);
        tree.left = null;
        return balance(tree);
    }

    public T get(short rangeKey) {
        synchronized (this) {
            Node<T> node = get(root, rangeKey);
            if (node != null) {
                return node.data;
            }
        }
        return null;
    }

    private Node<T> get(Node<T> node, short rangeKey) {
        if (node == null) {
            return null;
        }
        // The ranges do not overlap, so at most one node matches and a single path is searched.
        if (rangeKey >= node.low && rangeKey <= node.high) {
            return node;
        } else if (rangeKey < node.low) {
            return this.get(node.left, rangeKey);
        } else {
            return this.get(node.right, rangeKey);
        }
    }

    public Node<T> getNode(short rangeKey) {
        synchronized (this) {
            return this.get(this.root, rangeKey);
        }
    }

    public int size() {
        synchronized (this) {
            return size(root, 0);
        }
    }

    /**
     * Counts stored ranges, not points covered.
     */
    private int size(Node<T> root, int size) {
        if (root == null) {
            return size;
        }
        if (root.left != null) {
            size = size(root.left, size);
        }
        if (root.right != null) {
            size = size(root.right, size);
        }
        size++;
        return size;
    }

    public RangeValue<Short, T> getHighestRangeValue() {
        synchronized (this) {
            if (this.root == null) {
                return null;
            }
            // The rightmost node holds the highest range end.
            Node<T> highestNode = getNodeForHighValue(root);
            
            return new RangeValue<Short, T>(highestNode.high, highestNode.data);
        }
    }

    private Node<T> getNodeForHighValue(Node<T> root) {
        if (root == null) {
            return null;
        }
        while (root.right != null) {
            root = root.right;
        }
        return root;
    }
    
    public RangeValue<Short, T> getLowestRangeValue() {
        synchronized (this) {
            if (this.root == null) {
                return null;
            }
            // The leftmost node holds the lowest range start.
            Node<T> lowestNode = getNodeForLowValue(root);
            return new RangeValue<Short, T>(lowestNode.low, lowestNode.data);
        }
    }

    private Node<T> getNodeForLowValue(Node<T> root) {
        if (root == null) {
            return null;
        }
        while (root.left != null) {
            root = root.left;
        }
        return root;
    }
}
