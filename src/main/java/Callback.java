/**
 * Callbacks for enabling sound and for loading, playing and stopping indexed clips.
 */
public interface Callback {

    void setEnabled(boolean enabled);

    void loadClip(int index, int soundId, int loops, int priority);

    void playClip(int repeat, int index);

    void stop(int code);
}
