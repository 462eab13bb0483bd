package unnamed;

/**
 * Stand-in for the ad service's placements, which are not part of this project.
 */
public final class AdPlacement {
    public enum Slot {
        CONTENT
    }

    private AdPlacement() {
    }
}
