// Stand-in for android-gif-drawable's AnimationListener (its native decoder cannot load on the JVM).
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** Called when a loop of the animation ends; loopNumber counts from 0. */
    void onAnimationCompleted(int loopNumber);
}
