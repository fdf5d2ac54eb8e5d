/*
 * Reads contacts one at a time from a vCard file. beginParsing opens the file and creates the line
 * buffer and VCardParser. Each readNext then gathers the lines from a BEGIN:VCARD line through the
 * next END:VCARD line and parses them into a Contact, and endParsing releases the stream. getCount
 * scans the file separately with its own stream and caches the number of complete cards. The
 * finished flag, set only by readNext, drives hasNext and blocks any later beginParsing.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Single-use reader: once it has reached end of file, beginParsing throws and a new reader is
 * needed.
 */
class ContactReader {

    private File file;

    private BufferedReader reader;
    private StringBuilder buffer;
    private VCardParser parser;
    /**
     * Set once readNext reaches end of file or a read error without producing a contact; nothing
     * clears it.
     */
    private boolean finished;
    private boolean initialized;
    /**
     * -1 means the file has not been counted yet; getCount caches its result here, including 0
     * after a read error.
     */
    private int count;

    /**
     * Only checks that the file exists; nothing is opened until beginParsing. A null or missing
     * file throws IllegalArgumentException.
     */
    public ContactReader(File vcf) {
        this.initialized = false;
        this.count = -1;
        this.finished = false;
        if (vcf == null || !vcf.exists()) {
            throw new IllegalArgumentException("invalid argument");
        }
        this.file = vcf;
    }

    private boolean isInitialized() {
        return this.initialized;
    }

    private void closeReader() {
        if (this.reader != null) {
            try {
                this.reader.close();
            }
            catch (IOException e) {

            }
            // Nulled even when close fails, so openReader always starts from a fresh stream.
            this.reader = null;
        }
    }

    private void openReader() {
        // Closing any earlier stream first means a repeated beginParsing restarts at the top of
        // the file without leaving the old stream open.
        this.closeReader();
        try {
            this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file)));
        }
        catch (IOException e) {
            // A missing or unreadable file surfaces here as IllegalStateException rather than
            // IOException.
            throw new IllegalStateException("Initialize reader failed");
        }
    }

    public void beginParsing() {
        // beginParsing may be called again until the reader finishes; after that a new
        // ContactReader is required.
        if (this.initialized && this.finished) {
            throw new IllegalStateException("Contact Reader has finished parsing work(you should create a new reader)");
        }
        this.openReader();
        this.buffer = new StringBuilder(256);
        this.parser = new VCardParser();
        this.initialized = true;
    }

    public void endParsing() {
        this.closeReader();
        if (this.buffer != null) {
            this.buffer.delete(0, this.buffer.length());
            this.buffer = null;
        }
        // Also drops the file reference, which openReader and an uncounted getCount both read, so
        // call this last.
        this.file = null;
    }

    // Reads up to the next END:VCARD line; returns null at end of file or when that block could not be parsed.
    public Contact readNext() {
        Contact contact = null;
        boolean endOfFile = false;
        if (!this.isInitialized()) {
            throw new IllegalStateException("ContactReader hasn't been initialized, should call beginParsing() first");
        }
        // Once finished, returns null without touching the stream.
        if (!this.hasNext()) {
            return null;
        }
        else {
            boolean started = false;
            try {
                do {
                    String line = this.reader.readLine();
                    if (line == null) {
                        endOfFile = true;
                        break;
                    }
                    // Each BEGIN:VCARD empties the buffer, so the lines of an unterminated earlier
                    // card are dropped. Lines before the first BEGIN are never buffered, because
                    // started is still false.
                    if (line.contains("BEGIN:VCARD")) {
                        this.buffer.delete(0, this.buffer.length());
                        started = true;
                    }
                    if (started) {
                        this.buffer.append(line + "\n");
                    }
                    // Matching uses contains, so any line holding END:VCARD anywhere in it closes
                    // the card and triggers parsing.
                    if (!line.contains("END:VCARD")) {
                        continue;
                    }
                    VCardParseResult parseResult = new VCardParseResult();
                    // Only the first parsed entry is used. A parse with no entries yields null but
                    // does not finish the reader, so callers keep calling while hasNext is true.
                    // For example, with cards A and B the calls return A, then B, and the third
                    // call reads to end of file and sets finished.
                    if (this.parser.parse(this.buffer.toString(), "UTF-8", parseResult) && !CompatUtils.isEmpty(parseResult.entries)) {
                        contact = Contact.fromEntry((VCardEntry) parseResult.entries.get(0), 0);
                    }
                    // Stops at the first END:VCARD even when parsing failed, which leaves the
                    // stream at the start of the next card.
                    break;
                }
                while (true);
            }
            catch (IOException | VCardException ex) {
                // A read error ends the reader like end of file; a card that fails to parse does
                // not.
                endOfFile = ex instanceof IOException;
            }
            // Finished is set only when end of file or a read error is hit with no contact. A last
            // card ending at end of file is returned first, and the next call ends the reader.
            if (contact == null && endOfFile) {
                this.finished = true;
            }
            return contact;
        }
    }

    public boolean hasNext() {
        return !this.finished;
    }

    public int getCount() {
        if (this.count >= 0) {
            return this.count;
        }
        try {
            // Opens its own stream, so counting neither moves nor needs readNext's position.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file)));
            try {
                int result = 0;
                boolean inCard = false;
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    boolean lineInCard;
                    if (line.contains("BEGIN:VCARD")) {
                        lineInCard = true;
                    } else {
                        lineInCard = inCard;
                    }
                    // A card counts only when END:VCARD follows a BEGIN:VCARD, and a line holding
                    // both counts as one card. For example, the lines BEGIN, END, END count 1,
                    // because the second END falls outside any card.
                    if (line.contains("END:VCARD") && lineInCard) {
                        result++;
                        inCard = false;
                    } else {
                        inCard = lineInCard;
                    }
                }
                this.count = result;
            }
            finally {
                reader.close();
            }
        }
        catch (IOException e) {
            // A read error caches 0, so later calls return 0 without retrying.
            this.count = 0;
        }
        return this.count;
    }
}
