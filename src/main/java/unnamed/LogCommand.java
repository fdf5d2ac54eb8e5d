/*
 * An immutable value pairing a command type with its text; the type decides how LogWriteTask
 * treats it, and the text matters only for writes.
 */
package unnamed;

/**
 * One queued job for LogWriteTask: type 1 writes the text as a log line, 2 deletes expired
 * files (app resumed), 3 closes the current file (app stopped).
 */
class LogCommand {
    private final int type;
    private final String text;

    LogCommand(int type, String text) {
        this.type = type;
        this.text = text;
    }

    int getType() {
        return type;
    }

    String getText() {
        return text;
    }
}
