/*
 * Holds a 10-byte parameter that describes a file: a 4-byte length, a CRC16 of the contents, a
 * one-byte type code and three trailing bytes. A value is either parsed from a received Parameter
 * or built from a File or InputStream. When built, the whole content is read to get the length and
 * CRC, and the fields are written in that order. FileType maps filename extensions, MIME strings
 * and codes to types through tables built once in its static block, and RUF is the result whenever
 * a lookup has no match.
 */
package br.com.alvonia.gpinpad.api.lite.abecs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SPE_MFINFO extends Parameter {

	public static final int ID = 0x1f;

	static final Factory FACTORY = param -> new SPE_MFINFO(param);

	public static enum FileType {

		PNG      (new String[] { ".png"        }, "image/png",              0x01),
		JPG      (new String[] { ".jpg", ".jpeg" }, "image/jpeg",           0x02),
		GIF      (new String[] { ".gif"        }, "image/gif",              0x03),
		/**
		 * The null extension catches names that have no dot, and RUF is also what every lookup
		 * method returns when its table has no entry.
		 */
		RUF      (new String[] { null, ""      }, "application/octet-stream", 0xff)
		;

		private static final Map<String, FileType> EXTENSION_MAP;
		private static final Map<String, FileType> MIME_MAP;
		private static final Map<Integer, FileType> CODE_MAP;

		static {

			// The tables are filled from values() in declaration order, so a key shared by two
			// constants would keep the later one; HashMap accepts the null extension of RUF.
			Map<String, FileType> extensionMap = new HashMap<String, FileType>();
			Map<String, FileType> mimeMap      = new HashMap<String, FileType>();
			Map<Integer, FileType> codeMap     = new HashMap<Integer, FileType>();

			for (FileType fileType : values()) {
				for (String extension : fileType.extensions ) {
					extensionMap.put(extension, fileType);
				}
				mimeMap.put(fileType.mime, fileType);
				codeMap.put(fileType.code, fileType);
			}

			// Wrapped as unmodifiable so the tables cannot change after class initialisation.
			EXTENSION_MAP = Collections.unmodifiableMap(extensionMap);
			MIME_MAP      = Collections.unmodifiableMap(mimeMap     );
			CODE_MAP      = Collections.unmodifiableMap(codeMap     );
		}

		/**
		 * Takes everything from the first dot on, dot included, and matches it exactly. "logo.png"
		 * gives PNG, while "logo.PNG" and "a.b.png" (suffix ".b.png") give RUF, and a name with no
		 * dot looks up null and gives RUF.
		 */
		public static FileType fromFilename(String filename) {
			int idx = filename.indexOf('.');
			String ext = (idx == -1) ? null : filename.substring(idx);
			FileType result = EXTENSION_MAP.get(ext);
			return result == null ? RUF : result;
		}

		public static FileType fromMime(String mime) {
			FileType result = MIME_MAP.get(mime);
			return result == null ? RUF : result;
		}

		/**
		 * Only the parsing constructor decodes codes; an unknown code such as 0x07 becomes RUF, so
		 * the received code value itself is not kept.
		 */
		private static FileType fromCode(int code) {
			FileType result = CODE_MAP.get(code);
			return result == null ? RUF : result;
		}

		private final String[] extensions;
		private final String mime;
		private final int code;

		FileType(String[] extensions, String mime, int code) {
			this.extensions = extensions;
			this.mime = mime;
			this.code = code;
		}

		@Override
		public final String toString() {
			return name();
		}
	}

	/**
	 * Unsigned 32-bit file length held in a long; every constructor keeps it at or below
	 * 0xffffffff.
	 */
	private final long length;
	private final short crc;
	private final FileType type;

	/**
	 * Decodes a received parameter, which must hold exactly 10 bytes: 4 for length, 2 for CRC, 1
	 * for type and 3 that are not read. The reset in finally puts the buffer's read position back,
	 * so the data can be read again.
	 */
	SPE_MFINFO(Parameter param) {
		super(ID, param);
		AbecsBuffer buf = getParamData();
		Buffer.State mark = buf.mark();
		if (buf.availableRead() != 4+2+1+3) {
			throw new ProtocolException("Invalid data length: %d", buf.availableRead());
		}
		try {
			// Masking makes the 4 bytes unsigned: ff ff ff ff reads as int -1 and becomes
			// 4294967295.
			this.length = buf.readX(4).intValue() & 0xffffffffL;
			this.crc = buf.readX(2).shortValue();
			int code = buf.readByte() & 0xff;
			this.type = FileType.fromCode(code);
		} finally {
			buf.reset(mark);
		}
	}

	/**
	 * Builds the parameter from a file on disk: length from File.length, CRC from reading the file
	 * in 128-byte chunks, type from its name. Fields are written in wire order, so the write calls
	 * must keep this sequence.
	 */
	public SPE_MFINFO(File file) throws IOException {
		super(ID, 4+2+1+3);
		this.length = file.length();
		if (length > 0xffffffffL) {
			throw new ProtocolException("File length is too big");
		}
		getParamData().writeX(4, (int) length);
		@SuppressWarnings("resource")
		CRC16 crc = new CRC16();
		byte[] buf = new byte[128];
		int n;
		// The stream is closed in finally even if a read or CRC update throws.
		FileInputStream in = new FileInputStream(file);
		try {
			while ((n = in.read(buf)) != -1) {
				crc.update(buf, 0, n);
			}
			this.crc = crc.get();
			getParamData().writeX(2, this.crc);
		} finally {
			in.close();
		}
		this.type = FileType.fromFilename(file.getName());
		getParamData().write((byte) type.code);
		// The three trailing bytes are always written as zero.
		getParamData().write(new byte[] { 0, 0, 0 });
	}

	/**
	 * Reads the stream to its end to get both length and CRC, so it cannot be read again
	 * afterwards; this constructor does not close it. A null type is stored as RUF.
	 */
	public SPE_MFINFO(InputStream in, FileType type) throws IOException {
		super(ID, 4+2+1+3);
		@SuppressWarnings("resource")
		CRC16 crc = new CRC16();
		byte[] buf = new byte[128];
		long fileLen = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			crc.update(buf, 0, n);
			// Summed as a long so totals above Integer.MAX_VALUE stay correct for the range check
			// below.
			fileLen += n;
		}
		if (fileLen > 0xffffffffL) {
			throw new ProtocolException("File length is too big");
		}
		this.length = fileLen;
		getParamData().writeX(4, (int) fileLen);
		this.crc = crc.get();
		getParamData().writeX(2, this.crc);
		this.type = type == null ? FileType.RUF : type;
		getParamData().write((byte) this.type.code);
		getParamData().write(new byte[] { 0, 0, 0 });
	}

	public long getLength() {
		return length;
	}

	public short getCRC() {
		return crc;
	}

	public FileType getType() {
		return type;
	}

	@Override
	public String toString() {
		// Splits the CRC into high and low bytes; %02x on a Byte prints its unsigned form, so a
		// CRC of -1 shows as 0xffff.
		byte[] crcBuf = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(crc).array();
		return String.format("length: %d, CRC: 0x%02x%02x, type: %s", length, crcBuf[0], crcBuf[1], type);
	}
}
