/*
 * Acts as the entry point that locates the device service and hands out the per-module objects.
 * Building the singleton loads the MethodUtil support tables and looks up the service binder by
 * name through android.os.ServiceManager, using reflection. Each getter then passes the stored
 * context and that binder, which may be null, to the module's getInstance. Clock and Crypt reuse
 * getService when they rebind, so this class's getInstance must have set a context before they do.
 */
package br.com.alvonia.libdal.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import br.com.alvonia.libdal.interfaces.IAudio;
import br.com.alvonia.libdal.interfaces.ICl;
import br.com.alvonia.libdal.interfaces.IClock;
import br.com.alvonia.libdal.interfaces.ICrypt;
import br.com.alvonia.libdal.interfaces.IDAL;
import br.com.alvonia.libdal.interfaces.IInfo;
import br.com.alvonia.libdal.interfaces.IKMS;
import br.com.alvonia.libdal.interfaces.ILED;
import br.com.alvonia.libdal.interfaces.IMSR;
import br.com.alvonia.libdal.interfaces.IPM;
import br.com.alvonia.libdal.interfaces.ISmart;
import br.com.alvonia.libdal.interfaces.ISystemManager;
import br.com.alvonia.libdal.util.BaseUtil;
import br.com.alvonia.libdal.util.MethodUtil;

import com.topwise.cloudpos.aidl.AidlDeviceService;

import java.lang.reflect.Method;

public class DalLiteUser implements IDAL {
    private static final String version = "V1.4.3";
    private static final String TAG = "DalLiteUser";

    /**
     * Name under which the device service binder is registered with ServiceManager. Module rebinds
     * look it up by this same name.
     */
    public static String ACTION_DEVICE_SERVICE = "topwise_cloudpos_device_service";

    private static Context mContext = null;

    private static String DEVICE_SERVICE_CLASS_NAME = "com.android.topwise.topusdkservice" +
            ".service.DeviceService";
    private static String DEVICE_SERVICE_PACKAGE_NAME = "com.android.topwise.topusdkservice";

    private static AidlDeviceService mDeviceService = null;

    /**
     * Later calls only replace the context. The binder lookup runs once, when the holder class
     * first loads, and uses the context assigned just before.
     */
    public static DalLiteUser getInstance(Context context) {
        BaseUtil.log(TAG, "getInstance ==");
        mContext = context;
        return SingletonHolder.Instance;
    }

    public static class SingletonHolder {
        public static DalLiteUser Instance = new DalLiteUser();
    }

    private DalLiteUser() {
        BaseUtil.log(TAG, "version == " + version);
        init();
    }

    private void init() {
        BaseUtil.log(TAG, "init == ");
        MethodUtil.init();
        // Null if the lookup failed. Modules receive it as is, and Clock and Crypt rebuild their
        // stubs on their first call.
        mDeviceService = AidlDeviceService.Stub.asInterface(getService(ACTION_DEVICE_SERVICE));
    }

    private boolean isConnect() {
        return mDeviceService != null;
    }

    /**
     * Keeps mDeviceService in step with a bound connection, setting it on connect and clearing it
     * on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDeviceService = AidlDeviceService.Stub.asInterface(service);
            BaseUtil.log(TAG, "onServiceConnected======");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDeviceService = null;
            BaseUtil.log(TAG, "onServiceDisconnected======");
        }
    };

    // looks up a system service binder through the hidden android.os.ServiceManager
    public static IBinder getService(String name) {
        // ServiceManager.getService is static, so the class object passed to invoke serves only as
        // an ignored receiver. Any failure, such as a null context or a class that cannot load,
        // yields null instead of an exception.
        try {
            Class<?> cls = mContext.getClassLoader().loadClass("android.os.ServiceManager");
            Method method = cls.getMethod("getService", String.class);
            return (IBinder) method.invoke(cls, name);
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    @Override
    public void EnterEng(String packageName) throws RemoteException {

    }

    /**
     * Any exception from unbindService, such as the one Android raises for a connection that is
     * not bound, is logged and swallowed.
     */
    public void onClose() {
        try {
            if (serviceConnection != null) {
                BaseUtil.log(TAG, "unBindDeviceService");
                mContext.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            BaseUtil.log(TAG, "unbind DeviceService service failed : " + e);
        }
    }

    @Override
    public String versionGet() {
        return DalLiteUser.version;
    }

    /**
     * Each getter returns the module's single instance with its static context and binder
     * refreshed. For Clock and Crypt, though, the stubs come from the first binder the module saw,
     * until a rebind.
     */
    @Override
    public IAudio getAUDIO() {
        return Audio.getInstance(mContext, mDeviceService);
    }

    @Override
    public ICl getCL() {
        return CL.getInstance(mContext, mDeviceService);
    }

    @Override
    public IClock getCLOCK() {
        return Clock.getInstance(mContext, mDeviceService);
    }

    @Override
    public ICrypt getCRYPT() {
        return Crypt.getInstance(mContext, mDeviceService);
    }

    @Override
    public IInfo getINFO() {
        return Info.getInstance(mContext, mDeviceService);
    }

    @Override
    public IKMS getKMS() {
        return Kms.getInstance(mContext, mDeviceService);
    }

    @Override
    public IMSR getMSR() {
        return MSR.getInstance(mContext, mDeviceService);
    }

    @Override
    public ISmart getSMART() {
        return Smart.getInstance(mContext, mDeviceService);
    }

    @Override
    public ILED getLED() {
        return Led.getInstance(mContext, mDeviceService);
    }

    @Override
    public IPM getPM() {
        return PM.getInstance(mContext, mDeviceService);
    }

    @Override
    public Printer getPRNTR() {
        return Printer.getInstance(mContext, mDeviceService);
    }

    @Override
    public ISystemManager getSystemManager() {
        return SystemManager.getInstance(mContext, mDeviceService);
    }

}
