package unnamed;

/**
 * Stand-in for the ad service's listener type, which is not part of this project. It has no
 * members: nothing here calls it.
 */
public interface AdListener {
}
