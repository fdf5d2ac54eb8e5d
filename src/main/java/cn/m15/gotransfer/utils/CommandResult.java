/*
 * Holds what a shell command returned so callers can check the exit code and read what it printed.
 * The fields are public and mutable, and the two getters return the stored texts unchanged.
 */
package cn.m15.gotransfer.utils;

/**
 * Outcome of one shell run: the exit code, and the joined lines of standard output and standard
 * error. A result built from the code alone has null texts.
 */
public class CommandResult {

    public int exitCode;
    public String output;
    public String error;

    public CommandResult(int exitCode) {
        this.exitCode = exitCode;
    }

    public CommandResult(int exitCode, String output, String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    /**
     * Standard output of the command, for example "Success" from pm install.
     */
    public String getSuccessMessage() {
        return output;
    }

    /**
     * Standard error of the command.
     */
    public String getErrorMessage() {
        return error;
    }
}
