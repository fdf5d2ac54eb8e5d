/*
 * A BufferedReader whose readLine adds the wall-clock milliseconds spent in each call to the
 * running total elapsedMillis, which starts at zero and is never reset.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

class TimedReader extends BufferedReader {
    private long elapsedMillis;

    public TimedReader(Reader in) {
        super(in);
    }

    @Override
    public String readLine() throws IOException {
        long start = System.currentTimeMillis();
        String line = super.readLine();
        long costTime = System.currentTimeMillis() - start;
        elapsedMillis = elapsedMillis + costTime;
        return line;
    }
}
