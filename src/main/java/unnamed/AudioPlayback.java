package unnamed;

public final class AudioPlayback {
    /** The playback states the audio service broadcasts. */
    public enum State {
        Paused
    }

    private AudioPlayback() {
    }
}
