/*
 * Uploads a stream as a run of MLR commands. sendData reads up to MAX_DATA bytes at a time into
 * one reused buffer and builds an MLR from each chunk. Each MLR wraps its chunk in a SPE_DATAIN
 * RawDataParameter when it is constructed, before the next read overwrites the buffer. Each
 * command is sent through Command.send, and the upload stops at the first reply that is not an MLR
 * with status OK.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Media Load Record: one piece of the file that MLI announced, in a SPE_DATAIN parameter.
 */
public final class MLR extends Command {

	static final String ID = "MLR";

	/** Tag of the record's data. */
	public static final int SPE_DATAIN = 0x0011;

	/** The most a parameter holds. */
	static final int MAX_DATA = Parameter.MAX_CAPACITY;

	private final int length;
	private final AbecsBuffer clrdata;

	MLR(byte[] data, int length) {
		super(ID, false);
		this.length = length;
		clrdata = new AbecsBuilder(ID)
				.addParameter(new Parameter.RawDataParameter(SPE_DATAIN, data, 0, length, 1, MAX_DATA))
				.build();
	}

	/**
	 * Sends the stream to its end, one MLR a record, and stops at the first response that is not
	 * an MLR with OK. Returns the last response. The notifier, if any, hears each record and its
	 * response.
	 */
	static Response sendData(Connection connection, InputStream in, ConnectionThread.Notifier notifier)
			throws IOException {
		byte[] buf = new byte[MAX_DATA];
		Response response = null;
		int n;
		// A read that returns 0 or -1 ends the loop, so a stream that yields 0 bytes stops the
		// upload there.
		while ((n = in.read(buf)) > 0) {
			Command mlr = new MLR(buf, n);
			response = mlr.send(connection);
			if (notifier != null) {
				// The notifier hears the command and then its response, both after the send has
				// returned.
				notifier.notifyCommandSend(mlr);
				notifier.notifyResponseRead(response);
			}
			// A different RSP_ID or any status other than OK ends the upload, and that response is
			// returned for the caller to judge.
			if (!response.getId().equals(ID) || response.getStatusCode() != Response.Status.OK.getCode()) {
				break;
			}
		}
		// An empty stream sends nothing and throws rather than return null.
		if (response == null) {
			throw new IOException("No data to send");
		}
		return response;
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		return clrdata;
	}

	@Override
	public String toString() {
		return String.format("%s { SPE_DATAIN: %d bytes }", super.toString(), length);
	}
}
