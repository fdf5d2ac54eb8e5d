package unnamed;

/**
 * type carries the same integer codes callers use, such as 6.
 */
public interface ResultCallback2 {
    public void onStatus(int type, boolean succeed, Object from, Object to);
    public void onResult(int type, Object from, Object to);
    public void onResultDetailed(int type, Object from, Object to, Object extra, Object exception);
}
