package app.store;

/**
 * Reads a consumer's responses; a RequestConsumer holds one.
 */
public class ResponseParser {
}
