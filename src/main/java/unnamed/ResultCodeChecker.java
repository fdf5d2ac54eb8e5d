package unnamed;

public class ResultCodeChecker {
    public synchronized static int checkCode(String source, String target, int action) {
            return checkCodeWithTag(source, target, action, "");
    }

    public synchronized static int checkCodeWithTag(String source, String target, int action, String tag) {
        int result = FileCopier.copyPathAs(source, target, action, tag);
        // after a successful copy (0) the source is removed; the result stays 0 either way
        return result == 0 && FileRemover.removeFile(source) ? 0 : result;
    }
}
