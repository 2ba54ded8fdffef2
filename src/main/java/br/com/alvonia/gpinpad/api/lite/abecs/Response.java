/*
 * Parses a pinpad packet. The constructor reads RSP_ID and the three-digit RSP_STAT and keeps the
 * rest of the packet as the data buffer. The copy constructor shares the command, id, status and
 * that same buffer, so Notification and AbecsResponse wrap a Response that has already been read.
 * Their readers mark and reset the shared buffer, so each view starts again from the first block.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A packet from the pinpad: RSP_ID, RSP_STAT (three digits) and the response blocks, each a
 * three-digit length and its data.
 */
public class Response {

	/**
	 * The ABECS return codes that this library and its pinpads give.
	 */
	public enum Status {
		OK(0), NOTIFY(2), INVCALL(10), INVPARM(11), TIMEOUT(12), MFNFOUND(100), MFERR(102);

		private final int code;

		Status(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Scans the seven codes linearly; an unlisted code gives null, not an exception.
		 */
		static Status fromCode(int code) {
			for (Status status : values()) {
				if (status.code == code) {
					return status;
				}
			}
			return null;
		}
	}

	private final Command command;
	private final String id;
	private final int statusCode;
	private final AbecsBuffer data;

	/**
	 * RSP_ID has three characters; a vendor command's longer id is read whole when the response
	 * starts with it.
	 */
	Response(Command command, AbecsBuffer packet) {
		this.command = command;
		try {
			String cmdId = (command == null) ? null : command.getId();
			// startsWith peeks without moving the read position; readA then takes either the
			// command id's length or 3 characters, so a five-character command id at the start of
			// the packet gives a five-character RSP_ID.
			this.id = packet.readA((cmdId != null && startsWith(packet, cmdId)) ? cmdId.length() : 3);
			// A packet too short for either field raises UnderflowException, which is rethrown as
			// ProtocolException.
			this.statusCode = packet.readN(3).intValue();
		} catch (UnderflowException e) {
			throw new ProtocolException(e);
		}
		// Whatever follows the status, possibly nothing, becomes the block data.
		this.data = new AbecsBuffer(packet.readBytes(), false);
	}

	protected Response(Response other) {
		this.command = other.command;
		this.id = other.id;
		this.statusCode = other.statusCode;
		this.data = other.data;
	}

	/**
	 * Compares bytes in ISO-8859-1, one byte per character; the finally puts the read position
	 * back whether or not they match.
	 */
	private static boolean startsWith(AbecsBuffer packet, String id) {
		byte[] raw = id.getBytes(StandardCharsets.ISO_8859_1);
		if (packet.availableRead() < raw.length) {
			return false;
		}
		Buffer.State mark = packet.mark();
		try {
			return Arrays.equals(packet.readBytes(raw.length), raw);
		} finally {
			packet.reset(mark);
		}
	}

	public final String getId() {
		return id;
	}

	public final int getStatusCode() {
		return statusCode;
	}

	/**
	 * Null for a code that is not in Status.
	 */
	public final Status getStatus() {
		return Status.fromCode(statusCode);
	}

	/**
	 * The command this response was read for.
	 */
	public Command getCommand() {
		return command;
	}

	/**
	 * The response blocks; readers mark and reset it.
	 */
	protected final AbecsBuffer getData() {
		return data;
	}

	@Override
	public String toString() {
		Status status = getStatus();
		// trim drops the trailing space left when the code has no Status name, for example for
		// status 099.
		return String.format("[%s] %03d %s", id, statusCode, status == null ? "" : status.name()).trim();
	}

	/**
	 * NTM: what the pinpad shows while a blocking command runs, one block of up to 32 characters.
	 */
	public static class Notification extends Response {

		private final String message;

		public Notification(Response response) {
			super(response);
			AbecsBuffer blocks = getData();
			Buffer.State mark = blocks.mark();
			try {
				// An empty block list gives an empty message; otherwise one three-digit length is
				// read, and then that many characters.
				message = (blocks.availableRead() == 0) ? "" : blocks.readS(blocks.readN(3).intValue(), true);
			} catch (UnderflowException e) {
				throw new ProtocolException(e);
			} finally {
				blocks.reset(mark);
			}
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			// Carriage returns are shown as a backslash and r, so the message stays on one line.
			return String.format("%s { NTM_MSG: \"%s\" }", super.toString(), message.replace("\r", "\\r"));
		}
	}

	/**
	 * A response whose blocks hold parameters, typed by the registered factories.
	 */
	public static class AbecsResponse extends Response {

		/**
		 * Null until the first getFirstParameter call parses the blocks; the method is
		 * synchronized, so the parse runs only once.
		 */
		private Map<Integer, List<Parameter>> parameters;

		public AbecsResponse(Response response) {
			super(response);
		}

		/**
		 * Null when the response has no parameter with that id. A parameter that its factory
		 * refuses is skipped.
		 */
		public final synchronized Parameter getFirstParameter(int id) {
			if (parameters == null) {
				parameters = Parameter.readParameters(getData(), true, true);
			}
			List<Parameter> list = parameters.get(id);
			// When a parameter id repeats, only its first occurrence is returned.
			return (list == null || list.isEmpty()) ? null : list.get(0);
		}
	}
}
