/**
 * Passes each event's type and value straight to the engine's onEvent.
 */
public final class EventForwarder {
   public final Engine engine;

   public EventForwarder(Engine engine) {
      this.engine = engine;
   }

   public final void handleEvent(Event event) {
      this.engine.onEvent(event.type, event.value);
   }
}
