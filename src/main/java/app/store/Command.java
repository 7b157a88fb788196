package app.store;

/**
 * A call a Session executes.
 */
public interface Command {
}
