/*
 * Holds one queued job: a type, a configuration object and a ready flag, all fixed at
 * construction, plus an id that can be set later. The placeholder constructor gives id 0 and a
 * null configuration, so its id has to be assigned afterwards with setId.
 */
package br.com.alvonia.easylayer.printer;

/**
 * One entry of Printer's queue: what to print (its configuration, already rendered where it is a
 * text, image or barcode; the line count of a SCROLL; the CutType of a CUT) and whether it is ready.
 */
public class PrintRequest {
    public enum Type { TEXT, IMAGE, HTML, TABLE, XML, BARCODE, SCROLL, CUT }

    private int id;
    private final Type type;
    private final Object configuration;
    private final boolean readyToPrint;

    /** data is what the caller gave; the configuration holds it as it prints. */
    public PrintRequest(int id, Type type, Object configuration, Object data, boolean readyToPrint) {
        this.id = id;
        this.type = type;
        this.configuration = configuration;
        this.readyToPrint = readyToPrint;
    }

    /** A place held in the queue for a request that is still being rendered. */
    public PrintRequest(Type type, boolean readyToPrint) {
        this(0, type, null, null, readyToPrint);
    }

    public int getId() {
        return id;
    }

    /**
     * The only field that changes after construction.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public Object getConfiguration() {
        return configuration;
    }

    public boolean isReadyToPrint() {
        return readyToPrint;
    }
}
