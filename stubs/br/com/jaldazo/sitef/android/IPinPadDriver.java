// Stand-in for the SiTef client's pinpad driver interface (the host that loads the drivers, not
// served): plain, the members the drivers implement.
package br.com.jaldazo.sitef.android;

public interface IPinPadDriver {
    boolean start();

    void terminate();

    void flush();

    int write(byte[] buffer);

    PinPadDriverReadResult<Byte> readCtrl(int timeout);

    PinPadDriverReadResult<Byte> readSyn(int timeout);

    PinPadDriverReadResult<byte[]> readData(int timeout);

    PinPadDriverFeatures getFeatures();

    String getCurrentBcVersion();

    void setCurrentBcVersion(String bcVersion);
}
