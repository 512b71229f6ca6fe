// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {

    private int userID = 0;
    private Object userObject = null;

    Object3D() {
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /** Returns this object or the first object reachable through its references with the ID. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector refs = new Vector();
        addReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            Object3D found = ((Object3D) refs.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Returns the number of direct references; fills the array too when it is not null. */
    public int getReferences(Object3D[] references) {
        Vector refs = new Vector();
        addReferences(refs);
        if (references != null) {
            if (references.length < refs.size()) {
                throw new IllegalArgumentException("references array too short");
            }
            refs.copyInto(references);
        }
        return refs.size();
    }

    /** Updates the animated properties of this object and its references; returns the validity. */
    public final int animate(int time) {
        // This stub holds no animation tracks, so unlike M3G it changes nothing; it only visits
        // the references and keeps their smallest validity.
        int validity = Integer.MAX_VALUE;
        Vector refs = new Vector();
        addReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            int v = ((Object3D) refs.elementAt(i)).animate(time);
            if (v < validity) {
                validity = v;
            }
        }
        return validity;
    }

    /** Copies this object with its state; scene graph nodes copy their descendants too. */
    public final Object3D duplicate() {
        return copy();
    }

    /** Adds the objects this one refers to, in order. */
    void addReferences(Vector refs) {
    }

    Object3D copy() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }
}
