/*
 * Turns device kiosk mode on or off through a system manager that is fetched on a background
 * thread at construction.
 */
package br.com.alvonia.easylayer.utils;

import android.app.Activity;
import android.content.Context;

import br.com.alvonia.libdal.impl.DalLiteUser;
import br.com.alvonia.libdal.interfaces.ISystemManager;

public class KioskMode {
    
    private ISystemManager mDal;
    private Context context;
    
    public KioskMode(Context context) {
        this.context = context;
        new Thread(() -> {
            try {
                // mDal is set asynchronously, so if setKioskMode runs before this finishes, or
                // getInstance fails, mDal stays null and the resulting exception is only printed.
                mDal = DalLiteUser.getInstance(context).getSystemManager();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }).start();
    }
    
    public void setKioskMode(boolean enable, String password, String packageName) {
        
        try {
            if(!enable) {
                mDal.enableKioskMode(false, password, packageName);
            } else {
                mDal.enableKioskMode(true, packageName, password);
                // The context must be an Activity here, or the cast throws and is caught below.
                mDal.startKioskLockTaskMode(((Activity)context).getTaskId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
