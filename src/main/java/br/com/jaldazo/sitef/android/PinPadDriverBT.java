/*
 * Drives a pinpad over a Bluetooth RFCOMM link. It selects a bonded device, connects with a retry
 * on channel 1, and exchanges protocol bytes through the connected socket's streams. Every public
 * operation first calls ensureConnection, which connects lazily whenever the connected flag is
 * false. Received bytes collect in readBuf across calls: readSyn moves the first SYN to index 0,
 * and readData cuts complete SYN…ETX+CRC frames from that buffer. A registered broadcast receiver
 * clears the connected flag when the link drops, so the next operation reconnects.
 */
package br.com.jaldazo.sitef.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Holds one connection at a time. The socket, the two streams and the connected flag are replaced
 * together in Connect and cleared together in Disconnect.
 */
final class PinPadDriverBT extends PinPadDriverExternal {
	private final static String LOGTAG = "PPBT";
	final private UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // SPP
	private final Context context;
	private final BluetoothAdapter btAdapter;
	BluetoothDevice btDevice;
	private BluetoothSocketWrapper socket;
	private DataInputStream in; 
	private DataOutputStream out;
	/**
	 * Set true only after Connect opens both streams. It is cleared by Disconnect and by the ACL
	 * broadcast receiver.
	 */
	private boolean connected;
	/**
	 * True only when the connected device's name starts with MOBIPIN. It lets write reconnect and
	 * resend once after a failure.
	 */
	private boolean enableRecovery;
	/**
	 * Bytes received but not yet returned as a frame. readData reports an error when all 4160
	 * bytes are used and no frame has been found.
	 */
	private final byte[] readBuf;
	/**
	 * Count of valid bytes at the start of readBuf. It is reset to 0 after writes, control-byte
	 * reads and flush.
	 */
	private int readBufLength;

	/**
	 * Wraps any failure to build the channel-1 socket by reflection, so Connect can catch it with
	 * the rest.
	 */
	public static class FallbackException extends Exception {
		private static final long serialVersionUID = 1L;

		public FallbackException(Exception e) {
			super(e);
		}
	}

	/**
	 * Compares device names case-insensitively against the list. bPrefixos chooses between
	 * startsWith and contains, and the method returns true on the first hit.
	 */
	private static boolean estaEntreAfixosSuportados(BluetoothDevice aparelhoAnalisado, String[] suportados, boolean bPrefixos) {
		for ( String desc : suportados ) {
			if ( bPrefixos ) {
				if ( aparelhoAnalisado.getName().toUpperCase().startsWith(desc.toUpperCase()) ) {
					return true;
				}
			}else{
				if ( aparelhoAnalisado.getName().toUpperCase().contains(desc.toUpperCase()) ) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean estaEntreInfixosSuportados(BluetoothDevice aparelhoAnalisado, String[] suportados) {
		return estaEntreAfixosSuportados(aparelhoAnalisado, suportados, false);
	}

	private static boolean estaEntrePrefixosSuportados(BluetoothDevice aparelhoAnalisado, String[] suportados) {
		return estaEntreAfixosSuportados(aparelhoAnalisado, suportados, true);
	}

	/**
	 * Accepts a device whose name starts with any listed prefix or contains ME30S anywhere. For
	 * example "PAX D200" matches the prefix PAX. Short prefixes such as MP and PP accept any name
	 * beginning with those letters.
	 */
	static boolean deviceIsTipoBluetooth(BluetoothDevice a) {
		String[] prefixos = new String[]{
				"PAX",
				"CIELO",
				"INGENICO",
				"ICMP",
				"MOBIPIN",
				"MP",
				"PP",
				"MOBILE",
				"MREDE"
		};
		String[] infixos = new String[]{
				"ME30S"
		};
		return estaEntrePrefixosSuportados(a, prefixos) || estaEntreInfixosSuportados(a, infixos);
	}	
	/**
	 * Only names starting with MOB65 qualify.
	 */
	static boolean deviceIsTipoBluetoothLib(BluetoothDevice a) {
		return estaEntrePrefixosSuportados(a, new String[]{ "MOB65" });
	}

	public PinPadDriverBT(Context context, PinPadCtrl pinpad, BluetoothAdapter btAdapter) {
		super(context, pinpad);

		this.context = context;
		this.btAdapter = btAdapter;
		connected = false;
		enableRecovery = false;
		readBuf = new byte[4160];
		readBufLength = 0;
		btDevice = null;
	}

	/**
	 * Turns the adapter on if needed, then picks the first bonded device that matches. The match
	 * is tried by configured address first, else by configured name prefix, else by the name lists
	 * for the pinpad type. The result is stored in btDevice as well as returned, and it is null if
	 * nothing matches or the adapter stays off.
	 */
	public BluetoothDevice findDevice() {
		btDevice = null;
		if( !btAdapter.isEnabled() ){
			pinpad.sendMessage( 1 ); // habilitando bluetooth
			if( btAdapter.enable() ){
				// Polls every 250 ms until the adapter reports enabled.
				while(!btAdapter.isEnabled()){
					SystemClock.sleep(250);
				}
				pinpad.sendMessage( 2 ); // bluetooth habilitada
			}
		}else{
			// Stops any discovery scan in progress, since an active scan slows RFCOMM connections.
			btAdapter.cancelDiscovery();
		}

		// Checked again because enable() can return false and leave the adapter off.
		if( btAdapter.isEnabled() ) {
			Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
			if( pairedDevices.size() > 0 ) {
				String endereco = pinpad.getEndereco();
				String prefixoNomeBluetooth = pinpad.getPrefixoNomeBluetooth();

				for( BluetoothDevice a : pairedDevices ) {
					if ( endereco != null && endereco.length() > 0 ) {
						if ( a.getAddress().equalsIgnoreCase(endereco) ) {
							btDevice = a;
						}
					}else if ( prefixoNomeBluetooth != null && prefixoNomeBluetooth.length() > 0 ) {
						// Only the device name is upper-cased, so the configured prefix matches
						// only if it is written in upper case.
						if ( a.getName().toUpperCase().startsWith(prefixoNomeBluetooth) ) {
							btDevice = a;
						}
					}else{
						// tipo 2: bluetooth, tipo 1: automatico
						if ( pinpad.getTipoPinPad() == 2 || pinpad.getTipoPinPad() == 1 ) {
							if ( deviceIsTipoBluetooth(a) ) {
								btDevice = a;
							}
						}
						// tipo 5: bluetooth via biblioteca, tipo 1: automatico
						if ( pinpad.getTipoPinPad() == 5 || pinpad.getTipoPinPad() == 1 ) {
							if ( deviceIsTipoBluetoothLib(a) ) {
								btDevice = a;								
							}
						}
					}

					// The break makes the first matching bonded device win. Iteration order is
					// whatever getBondedDevices returns.
					if ( btDevice != null ) {
						PinPadCtrl.trace(LOGTAG, "Selecionado: [" + a.getName() + "]");
						break;
					}else{
						PinPadCtrl.trace(LOGTAG, "Ignorando [" + a.getName() + "]");
					}
				}
			}
		}

		return btDevice;
	}

	// se a conexao for mal sucedida, lanca uma excecao
	private void Connect(BluetoothDevice dv) throws Exception {
		// Always tears down the previous link first, so old streams and the receiver registration
		// are not left behind. A null dv falls back to findDevice.
		Disconnect();
		btDevice = dv;
		if ( btDevice == null ) {
			btDevice = findDevice();
		}
		if( btDevice != null ){
			PinPadCtrl.trace(LOGTAG, "Tentando [" + btDevice.getName() + "]");

			if ( btDevice.getName().toUpperCase().startsWith("INGENICO") || btDevice.getName().toUpperCase().startsWith("CIELO") ) {
				SystemClock.sleep(1000);
			}
			enableRecovery = btDevice.getName().toUpperCase().startsWith("MOBIPIN");
			// First attempt uses the SPP service UUID lookup.
			socket = new NativeBluetoothSocket( btDevice.createRfcommSocketToServiceRecord(MY_UUID));
			try{
				socket.connect();
			} catch (Exception e) {
				try {
					// nova tentativa pelo canal RFCOMM 1
					socket = new FallbackBluetoothSocket( socket.getUnderlyingSocket() );
					Thread.sleep(500);
					socket.connect();
				} catch (Exception e1) {
					PinPadCtrl.traceException(LOGTAG, e1);
					socket = null;
				}
			}

			try{
				if ( socket != null ) {
					in = new DataInputStream( socket.getInputStream() );
					out = new DataOutputStream( socket.getOutputStream() );
					PinPadCtrl.trace(LOGTAG, "Encontrado " + socket.getRemoteDeviceName() + " [" + socket.getRemoteDeviceAddress() + "]");
					connected = true;	
					// The same receiver is registered twice with different filters.
					// unregisterReceiver removes all of its filters in one call.
					context.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
					context.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
					return;
				}
			}catch(Exception e) {
				PinPadCtrl.traceException(LOGTAG, e);
			}
		}

		throw new Exception("Nao encontrado pinpad BT compativel");
	}

	/**
	 * Safe to call when not connected. unregisterReceiver throws if the receiver was never
	 * registered, and that is ignored. Streams are closed before the socket.
	 */
	private void Disconnect() {
		//removendo recepção de mensagens de broadcast da bluetooth
		try {
			context.unregisterReceiver(mReceiver);
		}catch (Exception err) {
			
		}
		try{
			if ( in  != null ) { in.close();  in  = null; }
			if ( out != null ) { out.close(); out = null; }
			if ( socket != null ) { try { socket.close(); } catch(Exception e){} socket = null; }
		}catch(Exception e) {
			PinPadCtrl.traceException(LOGTAG, e);
		}

		connected = false;
	}

	/**
	 * Returns "address;name" for the last selected device, or null before any device has been
	 * chosen.
	 */
	@Override
	protected String getCurrentDeviceUniqueId() {
		if ( btDevice != null ) {
			return btDevice.getAddress() + ";" + btDevice.getName();
		}
		return null;
	}
	
	public void connectDevice() throws Exception {
		Connect(null);
	}

	public void connectDevice(BluetoothDevice dv) throws Exception {
		Connect(dv);
	}

	/**
	 * Reconnects only when the flag is false. Connection failures are logged and reported as a
	 * false return, never thrown.
	 */
	private boolean ensureConnection() {
		try {
			if( !connected ) Connect(null);
		}catch(Exception e) {
			PinPadCtrl.traceException(LOGTAG, e);
		}

		return connected;
	}

	@Override
	public boolean start() {
		return ensureConnection();
	}
	
	@Override
	public void terminate() {
		PinPadCtrl.trace(LOGTAG, "Finalizando");
		Disconnect();
	}

	/**
	 * Drains whatever is waiting on the stream into readBuf, overwriting its start. It then
	 * discards all buffered bytes.
	 */
	@Override
	public void flush() {
		if( !ensureConnection() ) return;

		try{
			while( in.available() > 0 ){
				in.read(readBuf);
			}
		}catch(Exception e){
			PinPadCtrl.traceException(e);
		}

		readBufLength = 0;		
	}

	/**
	 * Returns the number of bytes sent, -1 when no connection can be made, or 0 when the write
	 * fails and is not recovered. Clearing readBufLength drops bytes received before the request,
	 * so reads see only the reply.
	 */
	@Override
	public int write(byte[] buffer){
		int result = 0;

		if( !ensureConnection() ) return -1;
		try{
			out.write(buffer, 0, buffer.length);
			out.flush();
			PinPadCtrl.trace(LOGTAG, "Escreveu " + buffer.length);
			result = buffer.length;

			readBufLength = 0;
		}catch(Exception e){
			PinPadCtrl.traceException(e);
			try {
				// Recovery reconnects once and resends the whole buffer. A second failure is only
				// logged and the method returns 0.
				if( enableRecovery ){
					Connect(null);
					if( !connected )
						throw e;
					out.write(buffer, 0, buffer.length);
					out.flush();
					PinPadCtrl.trace(LOGTAG, "Reescreveu " + buffer.length);
					result = buffer.length;

					readBufLength = 0;
				}else
					throw e;
			}catch(Exception e2){
				PinPadCtrl.traceException(e2);
			}
		}

		return result;
	}

	@Override
	public PinPadDriverReadResult<Byte> readCtrl(int timeout) {
		PinPadCtrl.trace(LOGTAG, "Lendo ACK/NAK/EOT");
		long now;
		PinPadDriverReadResult<Byte> result = new PinPadDriverReadResult<Byte>();
		result.error = false;
		result.complete = false;
		result.data = null;
		if( !ensureConnection() ){
			result.error = true;
			return result;
		}
		if( timeout < 0 || timeout == -1 ){
			PinPadCtrl.trace(LOGTAG, "Erro interno: timeout obrigatorio, assumindo 2000.");
			timeout = 2000;
		}

		now = System.currentTimeMillis();
		try{
			while(true){
				if( in.available() > 0 ){
					byte data = in.readByte();
					if( data == Ascii.EOT || data == Ascii.ACK || data == Ascii.NAK  ){
						result.complete = true;
						result.data = data;
						PinPadCtrl.trace(LOGTAG, "Leu ACK/NAK/EOT (" + data + ")");

						readBufLength = 0;	
						return result;
					}
				}
				if( System.currentTimeMillis() - now > timeout )
					break;
			}

			result.error = true;
			PinPadCtrl.trace(LOGTAG, "Timeout ACK/NAK/EOT");
		}catch(Exception e) {
			PinPadCtrl.traceException(LOGTAG, e);
			result.error = true;
		}

		return result;		
	}

	@Override
	public PinPadDriverReadResult<Byte> readSyn(int timeout) {
		PinPadCtrl.trace(LOGTAG, "Lendo SYN");
		int result;
		long now;
		PinPadDriverReadResult<Byte> r = new PinPadDriverReadResult<Byte>();
		r.error = false;
		r.complete = false;
		r.data = null;

		if( !ensureConnection() ){
			r.error = true;
			return r;
		}

		now = System.currentTimeMillis();
		try{
			while(true){
				int l = PinPadCtrl.obtemIndiceCaractere(readBuf, 0, readBufLength, Ascii.SYN);
				if( l >= 0 ){
					if( l > 0 ){
						// Example: SYN at index 2 of 10 buffered bytes moves 8 bytes to the front
						// and leaves readBufLength at 8.
						System.arraycopy(readBuf, l, readBuf, 0, readBufLength - l);
						readBufLength -= l;
					}
					r.error = false;
					r.complete = true;
					r.data = Ascii.SYN;

					return r;
				}

				// sem timeout: retorna sem erro se nao ha dados disponiveis
				if( in.available() <= 0 && timeout == -1 )
					break;

				if( in.available() > 0 ){
					// A new read replaces the buffer contents from index 0, so earlier bytes that
					// held no SYN are dropped.
					result = in.read(readBuf);
					if( result > 0 )
						readBufLength = result;
					else
						throw new IOException("Invalid state - DataInputStream.read() should not have returned end-of-file after DataInputStream.available() > 0");
				}else if( System.currentTimeMillis() - now > timeout ){
					r.error = true;
					PinPadCtrl.trace(LOGTAG, "Timeout SYN");
					break;
				}
			}
		}catch(Exception e) {
			PinPadCtrl.traceException(e);
			r.error = true;
		}
		return r;
	}

	@Override
	public PinPadDriverReadResult<byte[]> readData(int timeout) {
		PinPadCtrl.trace(LOGTAG, "Lendo");
		int k;
		long now;
		PinPadDriverReadResult<byte[]> result = new PinPadDriverReadResult<byte[]>();
		result.error = false;
		result.complete = false;
		result.data = null;
		if( !ensureConnection() ){
			result.error = true;
			return result;
		}
		if( timeout < 0 || timeout == -1 ){
			PinPadCtrl.trace(LOGTAG, "Erro interno: timeout obrigatorio, assumindo 10000.");
			timeout = 10000;
		}

		now = System.currentTimeMillis();
		try{
			while(true){
				k = PinPadCtrl.obtemIndiceCaractere(readBuf, 0, readBufLength - 3, Ascii.SYN);
				int j = PinPadCtrl.obtemIndiceCaractere(readBuf, 0, readBufLength - 2, Ascii.ETX);
				if( k >= 0 && j > k ){
					result.complete = true;
					// mensagem de SYN ate ETX mais os dois bytes de CRC
					result.data = Arrays.copyOfRange(readBuf, k, j + 3);

					// Bytes after the frame are kept only from the next SYN onward. Without
					// another SYN the buffer is emptied.
					k = PinPadCtrl.obtemIndiceCaractere(readBuf, j + 3, readBufLength, Ascii.SYN);
					if( k >= 0 ){
						System.arraycopy(readBuf, k, readBuf, 0, readBufLength - k);
						readBufLength -= k;
					}else
						readBufLength = 0;

					return result;
				}

				if( readBuf.length <= readBufLength ){
					result.error = true;
					break;
				}

				if( in.available() > 0 ){
					// Appends into the free tail of readBuf, so a partial frame survives across
					// reads.
					k = in.read(readBuf, readBufLength, readBuf.length - readBufLength);
					if( k > 0 )
						readBufLength += k;
					else
						throw new IOException("Invalid state - DataInputStream.read() should not have returned end-of-file after DataInputStream.available() > 0");
				}else if( System.currentTimeMillis() - now > timeout ){
					result.error = true;
					PinPadCtrl.trace(LOGTAG, "Timeout");
					break;
				}
			}
		}catch(Exception e) {
			PinPadCtrl.traceException(e);
			result.error = true;
		}

		return result;
	}

	/**
	 * Plain pass-through to the socket created from the service record.
	 */
	public static class NativeBluetoothSocket implements BluetoothSocketWrapper {
		private final BluetoothSocket socket;

		public NativeBluetoothSocket(BluetoothSocket socket) {
			this.socket = socket;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		@Override
		public String getRemoteDeviceName() {
			return socket.getRemoteDevice().getName();
		}

		@Override
		public void connect() throws IOException {
			socket.connect();
		}

		@Override
		public String getRemoteDeviceAddress() {
			return socket.getRemoteDevice().getAddress();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}

		@Override
		public BluetoothSocket getUnderlyingSocket() {
			return socket;
		}

	}

	/**
	 * Keeps the original socket for the name, address and getUnderlyingSocket queries. Connection,
	 * streams and close all act only on a second socket opened on RFCOMM channel 1.
	 */
	public static class FallbackBluetoothSocket extends NativeBluetoothSocket {
		private final BluetoothSocket fallbackSocket;

		public FallbackBluetoothSocket(BluetoothSocket socket) throws FallbackException {
			super(socket);
			try {
				// createRfcommSocket(int) is reached through reflection rather than called
				// directly. Any failure here surfaces as FallbackException.
				Method m = socket.getRemoteDevice().getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				this.fallbackSocket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), Integer.valueOf(1));
			} catch (Exception e) {
				throw new FallbackException(e);
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return this.fallbackSocket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return this.fallbackSocket.getOutputStream();
		}

		@Override
		public void connect() throws IOException {
			this.fallbackSocket.connect();
		}

		@Override
		public void close() throws IOException {
			this.fallbackSocket.close();
		}

	}

	/**
	 * Lets Connect treat the service-record socket and the channel-1 socket the same way.
	 */
	public static interface BluetoothSocketWrapper {
		public abstract InputStream getInputStream() throws IOException;

		public abstract OutputStream getOutputStream() throws IOException;

		public abstract String getRemoteDeviceName();

		public abstract void connect() throws IOException;

		public abstract String getRemoteDeviceAddress();

		public abstract void close() throws IOException;

		public abstract BluetoothSocket getUnderlyingSocket();

	}
	
	//receiver para mensagens de broadcast da bluetooth
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only clears the flag and notifies the pinpad. Streams stay open until
            // the next Connect calls Disconnect.
            String action = intent.getAction();
            PinPadCtrl.trace(LOGTAG, "Evento Driver " + action);
            // Quando a bluetooth é desconectada/aguarda desconexão
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    || BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                //se há broadcast de desconexão, a conexão deve ser desativada  
            	connected = false;
            	pinpad.sendMessage(7); // pinpad desconectado
            }
        }
    };
}
