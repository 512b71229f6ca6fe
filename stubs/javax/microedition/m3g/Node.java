// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent = null;
    private boolean renderingEnabled = true;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    /**
     * Stores in transform the matrix that takes coordinates of this node to those of target;
     * returns false, leaving transform unchanged, when the nodes share no ancestor.
     */
    public boolean getTransformTo(Node target, Transform transform) {
        if (target == null || transform == null) {
            throw new NullPointerException();
        }
        if (root() != target.root()) {
            return false;
        }
        Transform toTarget = target.toRoot();
        toTarget.invert();
        toTarget.postMultiply(toRoot());
        transform.set(toTarget);
        return true;
    }

    private Node root() {
        Node n = this;
        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    /** The matrix that takes coordinates of this node to those of its root. */
    private Transform toRoot() {
        Transform result = new Transform();
        Transform t = new Transform();
        for (Node n = this; n.parent != null; n = n.parent) {
            n.getCompositeTransform(t);
            t.postMultiply(result);
            result.set(t);
        }
        return result;
    }

    Object3D copy() {
        Node n = (Node) super.copy();
        n.parent = null;
        return n;
    }
}
