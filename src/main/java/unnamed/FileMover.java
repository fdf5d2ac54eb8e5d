/*
 * Moves by copy then delete and returns FileCopier's result codes, 0 meaning success. Both methods
 * lock the class, so moves run one at a time.
 */
package unnamed;

public class FileMover {
    public synchronized static int movePath(String source, String target, int overwrite) {
            return movePathAs(source, target, overwrite, "");
    }

    public synchronized static int movePathAs(String source, String target, int overwrite, String newName) {
        int result = FileCopier.copyPathAs(source, target, overwrite, newName);
        // after a successful copy (0) the source is removed; the result stays 0 either way
        return result == 0 && FileRemover.removeFile(source) ? 0 : result;
    }
}
