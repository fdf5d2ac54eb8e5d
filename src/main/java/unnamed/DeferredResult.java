package unnamed;

/**
 * The result a DeferredHost waits for.
 */
public interface DeferredResult {
}
