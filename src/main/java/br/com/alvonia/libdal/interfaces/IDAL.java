/*
 * Declares the entry point that hands out each device module interface, plus the version and
 * engineering-mode calls.
 */
package br.com.alvonia.libdal.interfaces;

import android.os.RemoteException;

public interface IDAL {

    /**
     * 进入工程模式
     */
    public void EnterEng(String pass) throws RemoteException;

    /**
     * The only method here that declares no RemoteException.
     */
    public String versionGet();

    ISmart getSMART();

    IAudio getAUDIO();

    ILED getLED();

    IPrinter getPRNTR();

    IKMS getKMS();

    IPM getPM();

    ICl getCL();

    ISystemManager getSystemManager();

    IInfo getINFO();

    IMSR getMSR();

    ICrypt getCRYPT();

    IClock getCLOCK();

}
