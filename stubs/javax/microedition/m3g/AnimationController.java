// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class AnimationController extends Object3D {

    private float speed = 1f;
    private float weight = 1f;
    private float refSequenceTime = 0f;
    private int refWorldTime = 0;

    /** Sets the speed, keeping the sequence position at worldTime where it was. */
    public void setSpeed(float speed, int worldTime) {
        refSequenceTime = getPosition(worldTime);
        refWorldTime = worldTime;
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /** Makes worldTime map to sequenceTime. */
    public void setPosition(float sequenceTime, int worldTime) {
        refSequenceTime = sequenceTime;
        refWorldTime = worldTime;
    }

    /** The sequence time that worldTime maps to. */
    public float getPosition(int worldTime) {
        return refSequenceTime + speed * (worldTime - refWorldTime);
    }

    public void setWeight(float weight) {
        if (weight < 0f) {
            throw new IllegalArgumentException("weight < 0");
        }
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }
}
