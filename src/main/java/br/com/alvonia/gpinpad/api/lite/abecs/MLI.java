/*
 * Loads a file into the device in three steps: an MLI command announcing the name and file info,
 * the file body sent through MLR.sendData, and a closing MLE. Each step runs only if the previous
 * reply has that step's own id with an OK status. The last reply obtained is returned, so a caller
 * can tell where the exchange stopped. asyncSendFile runs the whole exchange as one task on a
 * ConnectionThread and reports each step to its listeners through a Notifier.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MLI extends Command {

    private static final String ID = "MLI";

    private final SPE_MFNAME mfname;
    private final SPE_MFINFO mfinfo;
    private final AbecsBuffer clrdata;

    /**
     * With a notifier, each command and its reply are reported after that step's exchange, since
     * send has already returned the reply; MLR.sendData gets the same notifier. Without a notifier
     * nothing is reported.
     */
    private static Response sendFile(
            Connection connection,
            File file,
            String mfname,
            ConnectionThread.Notifier notifier
    ) throws IOException {
        Command mli = new MLI(file, mfname);
        Response response = mli.send(connection);
        if (notifier != null) {
            notifier.notifyCommandSend(mli);
            notifier.notifyResponseRead(response);
        }
        if (response.getId().equals(MLI.ID) && response.getStatusCode() == Response.Status.OK.getCode()) {
            // MLI OK
            try (InputStream inputStream = new FileInputStream(file)) {
                response = MLR.sendData(connection, inputStream, notifier);
            }
            if (response.getId().equals("MLR") && response.getStatusCode() == Response.Status.OK.getCode()) {
                // MLR OK
                Command mle = new MLE();
                response = mle.send(connection);
                if (notifier != null) {
                    notifier.notifyCommandSend(mle);
                    notifier.notifyResponseRead(response);
                }
            }
        }
        // For example, an MLI reply with a non-OK status is returned as is, and neither MLR nor
        // MLE is sent.
        return response;
    }

    public static Response sendFile(Connection connection, File file, String mfname) throws IOException {
        return sendFile(connection, file, mfname, null);
    }

    /**
     * Running as a single queued task keeps other commands on the thread from interleaving with
     * the transfer.
     */
    public static Promise asyncSendFile(final ConnectionThread thread, final File file, final String mfname) {
        return new Promise(
                thread.getNotifyExecutor(),
                controller -> {
                    thread.execute(
                            () -> {
                                try {
                                    Response response = sendFile(
                                            thread.getConnection(),
                                            file,
                                            mfname,
                                            new ConnectionThread.Notifier(thread)
                                    );
                                    // Only an OK MLE reply resolves. A stopped MLI or MLR step
                                    // rejects with that reply, and an IOException rejects with the
                                    // exception.
                                    if (response.getId().equals(MLE.ID) && response.getStatusCode() == Response.Status.OK.getCode()) {
                                        controller.resolve(response);
                                    } else {
                                        controller.reject(response);
                                    }
                                } catch (IOException ioe) {
                                    controller.reject(ioe);
                                }
                            }
                    );
                }
        );
    }

    /**
     * Both parameters are required, and the command data is built once here.
     */
    public MLI(SPE_MFNAME mfname, SPE_MFINFO mfinfo) {
        super(ID, false);
        if (mfname == null) {
            throw new IllegalArgumentException("Missing SPE_MFNAME");
        }
        if (mfinfo == null) {
            throw new IllegalArgumentException("Missing SPE_MFINFO");
        }
        this.mfname = mfname;
        this.mfinfo = mfinfo;
        clrdata = new AbecsBuilder(ID)
                .addParameter(mfname)
                .addParameter(mfinfo)
                .build();
    }

    /**
     * mfname is sent as the SPE_MFNAME, and SPE_MFINFO is built from the file.
     */
    public MLI(final File file, final String mfname) throws IOException {
        this(
                new SPE_MFNAME(mfname),
                new SPE_MFINFO(file)
        );
    }

    /**
     * SPE_MFINFO is built from the stream with the given file type instead of from a file.
     */
    public MLI(final InputStream inputStream, final String mfname, final SPE_MFINFO.FileType fileType)
            throws IOException {
        this(
                new SPE_MFNAME(mfname),
                new SPE_MFINFO(inputStream, fileType)
        );
    }

    public SPE_MFNAME getSPE_MFNAME() {
        return mfname;
    }

    public SPE_MFINFO getSPE_MFINFO() {
        return mfinfo;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format(
                "%s { SPE_MFNAME: \"%s\", SPE_MFINFO: { %s } }",
                super.toString(),
                mfname,
                mfinfo
        );
    }

}
