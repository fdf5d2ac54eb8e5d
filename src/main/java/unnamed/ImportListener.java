/*
 * Callbacks through which an import reports lifecycle changes, per-file events, progress text,
 * warnings and errors.
 */
package unnamed;

import java.util.List;

public interface ImportListener {
    void onCancel();
    void onError(String error);
    void onFile(String fileName);
    void onFiles(List fileList);
    void onFinish();
    void onPause();
    void onProgress(String status);
    void onResume();
    void onSkip(String filePath);
    void onStart();
    void onWarning(String message);
}
