package zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.bst;

import java.util.function.Function;

import zentalix.mf.v42000.gov.agency.zentalix.access.util.map.structure.container.RangeValue;

/**
 * AVL tree keyed by inclusive int ranges that never overlap; each node holds one range and its
 * value, and an in-order walk yields the ranges in ascending order.
 */
public class IntRangeTree<T> {

    private Node<T> root;

    public static class Node<T> {

        private int low;
        private int high;
        private int height;
        private T data;

        private Node<T> left;
        private Node<T> right;

        private Node(int low, int high, T data) {
            this.low = low;
            this.high = high;
            this.data = data;
            // A node's height counts itself, so an empty subtree is 0 and a leaf is 1.
            height = 1; // New nodes are leaf nodes, so height = 1
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public int getLow() {
            return low;
        }

        public int getHigh() {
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
        // Heights must be refreshed bottom-up, because a node's height depends on its children
        // having current heights.
        node.height = Math.max(getHeight(node.left), getHeight(node.right)) + 1;
    }

    private Node<T> rotateRight(Node<T> node) {
        Node<T> leftChild = node.left;
        Node<T> rightChild = leftChild.right;

        leftChild.right = node;
        node.left = rightChild;

        // The old parent is now the child, so its height is updated before the new parent's
        // height, which depends on it.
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

        // Positive means the left side is taller; beyond +1 or -1 the node needs a rotation.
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

    public T add(int low, int high, T data) {
        synchronized (this) {
            // The recursion may rotate the root away, so the returned subtree becomes the new
            // root.
            this.root = add(this.root, low, high, data);
        }
        return data;
    }

    private Node<T> add(Node<T> node, int low, int high, T data) {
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
            // The new range overlaps the node's upper part; the node keeps only [node.low, low-1].
            // For example, node 1..10 with new range 5..12 leaves the node as 1..4 and places
            // 5..12 on the right.
            node.right = this.add(node.right, low, high, data);
            node.high = low - 1;
        } else if (low <= node.low) {
            node.left = this.add(node.left, low, high, data);
            // The new range overlaps the node's lower part; the node is trimmed to start at
            // high+1.
            node.low = high + 1;
        } else {
            // The new range lies strictly inside the node, so the node's old value is reinserted
            // on both sides. For example, node 1..10 with new range 4..6 gives 1..3 on the left,
            // 4..6 in the node and 7..10 on the right.
            node.left = this.add(node.left, node.low, low - 1, node.data);
            node.right = this.add(node.right, high + 1, node.high, node.data);
            node.high = high;
            node.low = low;
            node.data = data; 
        }
        return balance(node);
    }
    
    /**
     * Applies mappingFunction to every point in [low, high], splitting existing ranges where
     * needed; gaps receive mappingFunction.apply(null).
     */
    public void combine(int low, int high, Function<T, ? extends T> mappingFunction) {
        synchronized (this) {
            this.root = combine(this.root, low, high, mappingFunction);
        }
    }

    private Node<T> combine(Node<T> node, int low, int high, Function<T, ? extends T> mappingFunction) {
        // An empty range produced by splitting at a boundary ends the recursion without changing
        // the subtree.
        // Nothing lies below Integer.MIN_VALUE or above Integer.MAX_VALUE, so the pieces past a node
        // at either end are skipped: node.low - 1 or node.high + 1 would wrap around to the
        // other end and add a bogus range.
        if (low > high) {
            return node;
        } else if (node == null) {
            return new Node<>(low, high, mappingFunction.apply(null));
        } else if (low > node.high) {
            node.right = combine(node.right, low, high, mappingFunction);
        } else if (high < node.low) {
            node.left = combine(node.left, low, high, mappingFunction);
        } else if (low == node.low && high == node.high) {
            node.data = mappingFunction.apply(node.data);
            return balance(node);
        } else if (low <= node.low && high >= node.high) { // If there is spillover on both sides of the node.
            node.left = node.low == Integer.MIN_VALUE ? node.left
                    : combine(node.left, low, node.low - 1, mappingFunction);
            node.right = node.high == Integer.MAX_VALUE ? node.right
                    : combine(node.right, node.high + 1, high, mappingFunction);
            node.data = mappingFunction.apply(node.data);
        } else if (low > node.low && high >= node.high) { // If there is no spillover on the left side of the node.
            // The left part keeps the node's current value; the lambda reads node.data before that
            // field is remapped a few lines later.
            node.left = combine(node.left, node.low, low - 1, k -> node.data);
            node.right = node.high == Integer.MAX_VALUE ? node.right
                    : combine(node.right, node.high + 1, high, mappingFunction);
            node.low = low;
            node.data = mappingFunction.apply(node.data);
        } else if (low <= node.low) { // If there is no spillover on the right side of the node.
            node.left = node.low == Integer.MIN_VALUE ? node.left
                    : combine(node.left, low, node.low - 1, mappingFunction);
            node.right = combine(node.right, high + 1, node.high, k -> node.data);
            node.high = high;
            node.data = mappingFunction.apply(node.data);
        } else { // If there is overlap on both sides of the node.
            // The node's old value is copied to both outer pieces before node.data is replaced, so
            // this order must be kept.
            node.left = combine(node.left, node.low, low - 1, k -> node.data);
            node.right = combine(node.right, high + 1, node.high, k -> node.data);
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
    private Node<T> keepBelow(Node<T> tree, int bound) {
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
    private Node<T> keepAbove(Node<T> tree, int bound) {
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

    public T get(int rangeKey) {
        synchronized (this) {
            Node<T> node = get(root, rangeKey);
            if (node != null) {
                return node.data;
            }
        }
        return null;
    }

    /**
     * The ranges do not overlap, so at most one node contains the key and the search follows a
     * single path.
     */
    private Node<T> get(Node<T> node, int rangeKey) {
        if (node == null) {
            return null;
        }
        if (rangeKey >= node.low && rangeKey <= node.high) {
            return node;
        } else if (rangeKey < node.low) {
            return this.get(node.left, rangeKey);
        } else {
            return this.get(node.right, rangeKey);
        }
    }

    public Node<T> getNode(int rangeKey) {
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
     * Counts the nodes, meaning the stored ranges, not the individual points they cover.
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

    public RangeValue<Integer, T> getHighestRangeValue() {
        synchronized (this) {
            if (this.root == null) {
                return null;
            }
            // The rightmost node holds the greatest range, so its high bound is the tree's
            // maximum.
            Node<T> highestNode = getNodeForHighValue(root);
            
            return new RangeValue<Integer, T>(highestNode.high, highestNode.data);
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
    
    public RangeValue<Integer, T> getLowestRangeValue() {
        synchronized (this) {
            if (this.root == null) {
                return null;
            }
            // The leftmost node holds the lowest range.
            Node<T> lowestNode = getNodeForLowValue(root);
            return new RangeValue<Integer, T>(lowestNode.low, lowestNode.data);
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
    
    @Override
    public String toString() {
        return String.valueOf(this.root);
    }
}
