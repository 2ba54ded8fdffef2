package br.com.alvonia.easylayer.sgnaler;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.felhr.usbserial.CDCSerialDevice;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * Bound service that looks for one USB serial device by vendor and product id, asks the user for
 * permission, and opens it. Received text goes to the handler given to setHandler. Every state
 * change is sent out as a broadcast using the ACTION_ constants.
 */
public class UsbService extends Service {

    public static final String ACTION_USB_READY              = "com.felhr.connectivityservices.USB_READY";
    public static final String ACTION_USB_ATTACHED           = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DETACHED           = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_NOT_SUPPORTED      = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB                 = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_DISCONNECTED       = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";

    /**
     * These are reconnect progress actions. In this class, only SERIAL_RECONNECTING is sent, by
     * attemptSerialReconnect.
     */
    public static final String ACTION_SERIAL_RECONNECTED     = "com.yourpackage.usbservice.SERIAL_RECONNECTED";
    public static final String ACTION_SERIAL_RECONNECTING    = "com.yourpackage.usbservice.SERIAL_RECONNECTING";
    public static final String ACTION_SERIAL_RECONNECT_FAILED= "com.yourpackage.usbservice.SERIAL_RECONNECT_FAILED";

    private String TAG = UsbService.class.getName();
    /**
     * This action is carried only by the permission PendingIntent. The receiver is registered for
     * it in setFilter.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    private static final int BAUD_RATE = 9600; // BaudRate.
    /**
     * Static flag, true from onCreate until onDestroy, so other components can check for a live
     * instance without binding.
     */
    public static boolean SERVICE_CONNECTED = false;

    private IBinder binder = new UsbBinder();
    private Context context;
    private Handler mHandler;
    private UsbManager usbManager;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbSerialDevice serialPort;
    private boolean serialPortConnected;
    private boolean response = false;

    /**
     * In this class it is only read and cancelled, in releaseSerialPort.
     */
    private volatile ScheduledFuture<?> responseTimeoutFuture;


    /*
     *  Data received callback
     */
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback()
    {
        // Recebe os dados em BYTE e converte em UTF-8
        @Override
        public void onReceivedData(byte[] receivedBytes) {
            // Runs on the serial library's read thread. Each chunk is decoded on its own, so a
            // multi-byte UTF-8 character split across two chunks turns into replacement
            // characters. If no handler has been set, the data is dropped.
            try {
                String data = new String(receivedBytes, "UTF-8");
                if(mHandler != null)
                    mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, data).sendToTarget(); // envia os dados de USB thread -> main thread
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    /*
     * USB notifications (permission, attached, detached) are received here.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) { // Verifica se é uma resposta de permissão

                // getBoolean returns false when the extra is missing, which is treated as a
                // denial.
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED); // PERMISSION

                if (granted) // Usuário aceitou a permissão
                {

                    Intent broadcastIntent = new Intent(ACTION_USB_PERMISSION_GRANTED);
                    // device is the one chosen by findSerialPortDevice just before it requested
                    // permission.
                    connection = usbManager.openDevice(device); // Abre a conexão
                    serialPortConnected = true;
                    // run() is called directly rather than start(), so the port opens
                    // synchronously on the receiver's thread, and USB_READY is sent before this
                    // method returns.
                    new ConnectionThread().run();

                    Looper currentLooper = Looper.getMainLooper(); // Essencial para alternar novamente para o loop de eventos principal (main) para executar o postDelayed.
                    // The 500 ms delay means listeners get USB_READY before
                    // USB_PERMISSION_GRANTED.
                    new Handler(currentLooper).postDelayed(() -> receiverContext.sendBroadcast(broadcastIntent), 500);
                } else // Se o usuário NÃO permitiu o acesso, procura o dispositivo novamente
                {
                    receiverContext.sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
                    Log.i(TAG,"New connection attempt");
                    // The search runs again and requests permission again if the device is still
                    // attached, so the prompt repeats until it is granted or the device is
                    // removed.
                    findSerialPortDevice();
                }

            } else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {
                // Ignored while a port is open, so attaching another device does not replace the
                // current one.
                if (!serialPortConnected)
                {
                    findSerialPortDevice(); // Um dispositivo USB foi conectado; procura a porta se ainda não estiver conectada
                }

            } else if (intent.getAction().equals(ACTION_USB_DETACHED) && intent.getParcelableExtra(UsbManager.EXTRA_DEVICE).equals(device)) {
                // Desconectado USB, envia BROADCAST
                receiverContext.sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
                // Only the detach of the device in use lands here; other devices are ignored. Only
                // the serial port is closed; connection and device keep their values until
                // releaseSerialPort or the next search.
                serialPortConnected = false;
                if (serialPort != null) {
                    serialPort.close(); // Fecha porta, não é mais necessário
                }

            }
        }
    };

    /*
     * onCreate will be executed when service is started. It configures an IntentFilter to listen for
     * incoming Intents (USB ATTACHED, USB DETACHED...) and it tries to open a serial port.
     */
    @Override
    public void onCreate() { // Ao criar o serviço
        // context is used for every broadcast, and it must be set before findSerialPortDevice,
        // which may send NO_USB.
        this.context = this;
        serialPortConnected = false;
        UsbService.SERVICE_CONNECTED = true;
        // The receiver is registered before the first search so the permission reply cannot arrive
        // unheard.
        setFilter();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        findSerialPortDevice();
    }

    @Override
    public IBinder onBind(Intent intent) { // Inicia a ligação do serviço
        return binder;
    }

    /**
     * After the system kills the service, it is not restarted on its own.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Não é recriado automaticamente pelo sistema
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() { // Ao destruir o serviço
        super.onDestroy();
        UsbService.SERVICE_CONNECTED = false;
        unregisterReceiver(usbReceiver);
        releaseSerialPort();
    }


    /*
     * Writes data through the serial port; on failure, tries to reconnect
     */
    public void write(byte[] data)
    {
        // With no port, the data is dropped silently. A write exception triggers a full release
        // and a new search.
        if (this.serialPort != null) { // Verifica se tem um serialPort válido
            try {
                this.serialPort.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                attemptSerialReconnect();
            }
        }
    }

    public void setHandler(Handler mHandler)
    {
        this.mHandler = mHandler;
    }

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    /*
     * Abre e configura a porta serial sobre a conexão USB
     */
    private class ConnectionThread extends Thread {
        @Override
        public void run() {
            // Obtém o serialPort
            serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
            if (serialPort != null) {
                if (serialPort.open()) { // Se consegue abrir, lê dados
                    // Line settings apply only after a successful open: 9600 baud, 8 data bits, 1
                    // stop bit, no parity, no flow control. The device must use the same settings.
                    serialPort.setBaudRate(BAUD_RATE);
                    serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    serialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    serialPort.read(mCallback); // Registra o callback de leitura

                    context.sendBroadcast(new Intent(ACTION_USB_READY));
                } else {
                    // Se a porta não abrir, informa o tipo de falha
                    if (serialPort instanceof CDCSerialDevice) {
                        context.sendBroadcast(new Intent(ACTION_CDC_DRIVER_NOT_WORKING));
                    } else {
                        context.sendBroadcast(new Intent(ACTION_USB_DEVICE_NOT_WORKING));
                    }
                }
            } else {
                context.sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
            }
        }
    }

    /*
     * Procura por uma porta USB válida
     */
    private void findSerialPortDevice() {
        boolean deviceNotFound = true;
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        if (!usbDevices.isEmpty()) { // Se lista não está vazia, percorre os dispositivos

            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {

                // On a mismatch, device is cleared, so after the loop it holds either the matching
                // device or null.
                device = entry.getValue(); // Pega o device
                int deviceVID = device.getVendorId();
                int devicePID = device.getProductId();

                // Only the first device with this vendor and product id pair is used; the loop
                // stops there.
                if( deviceVID == 5971 && devicePID == 1538){ // Procura o dispositivo pelo VID/PID
                    // The answer arrives later in usbReceiver, and the port is opened there, not
                    // here.
                    requestUserPermission();
                    deviceNotFound = false;
                } else { // Dispositivo não corresponde, limpa o estado da conexão
                    connection = null;
                    device = null;
                    serialPortConnected = false;
                }

                if (!deviceNotFound) {
                    break;
                }
            }

            if (deviceNotFound){ // Caso não ache o dispositivo USB, envia um BROADCAST
                context.sendBroadcast(new Intent(ACTION_NO_USB));
            }
        } else { // USB não foi encontrado, envia um BROADCAST
            context.sendBroadcast(new Intent(ACTION_NO_USB));
        }

    }


    // FUNÇÃO PARA IMPLEMENTAR O BROADCASTRECEIVER
    private void setFilter() { // BROADCASTRECEIVER
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DETACHED);
        filter.addAction(ACTION_USB_ATTACHED);
        // From API 33, receivers registered at runtime must declare whether they are exported.
        // NOT_EXPORTED keeps other apps from sending these actions; system USB broadcasts still
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    /*
     * Solicita permissão do usuário. O resultado será recebido no usbReceiver
     */
    private void requestUserPermission() {
        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
        permissionIntent.setPackage(getPackageName());
        // FLAG_MUTABLE lets UsbManager add the device and the granted extra. setPackage makes the
        // intent explicit, which newer Android versions require for mutable PendingIntents.
        usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, permissionIntent, PendingIntent.FLAG_MUTABLE));
    }



    /**
     * Every field is nulled after closing, so a second call does nothing. The port closes before
     * the connection it runs over.
     */
    private void releaseSerialPort() {
        Log.d(TAG, "releaseSerialPort: Iniciando liberação de recursos.");

        // 1. Fechar a porta serial
        if (serialPort != null) {
            try {
                serialPort.close();
                Log.i(TAG, "releaseSerialPort: Porta serial (serialPort) fechada.");
            } catch (Exception e) {
                Log.e(TAG, "releaseSerialPort: Erro ao fechar serialPort: " + e.getMessage());
            }
            serialPort = null;
        }

        // 2. Fechar a conexão USB (se ainda estiver aberta)
        if (connection != null) {
            try {
                connection.close();
                Log.i(TAG, "releaseSerialPort: Conexão USB (connection) fechada.");
            } catch (Exception e) {
                Log.e(TAG, "releaseSerialPort: Erro ao fechar UsbDeviceConnection: " + e.getMessage());
            }
            connection = null;
        }

        serialPortConnected = false;

        if (responseTimeoutFuture != null && !responseTimeoutFuture.isDone()) {
            // cancel(true) also interrupts the task if it is already running.
            responseTimeoutFuture.cancel(true);
            responseTimeoutFuture = null;
            Log.d(TAG, "releaseSerialPort: Timeout de resposta pendente cancelado.");
        }
        Log.d(TAG, "releaseSerialPort: Liberação de recursos concluída.");
    }

    public void attemptSerialReconnect() {
        Log.i(TAG, "Solicitação de reset lógico/reconexão recebida.");
        if (this.device == null) {
            Log.w(TAG, "attemptSerialReconnect: 'this.device' é nulo. Tentando encontrar...");
            findSerialPortDevice();
            return;
        }
        Log.i(TAG, "Iniciando reset lógico para: " + this.device.getDeviceName());
        context.sendBroadcast(new Intent(ACTION_SERIAL_RECONNECTING));

        Log.d(TAG, "Liberando recursos seriais existentes...");
        releaseSerialPort();
        // With device null, a second call before the delayed search starts goes straight to
        // findSerialPortDevice instead of releasing again.
        this.device = null;
        Log.d(TAG, "Aguardando antes de tentar a reconexão...");

        // Essencial para alternar novamente para o loop de eventos principal (main)
        // para executar o postDelayed.
        new Handler(Looper.getMainLooper()).postDelayed(this::findSerialPortDevice, 500); // Reconexão em 500ms
    }
}
