/**
 * Receives the events an EventForwarder hands on.
 */
public interface Engine {

    void onEvent(int type, int value);
}
