// Stand-in for the SiTef client's read result (the host that loads the drivers, not served):
// plain, the fields the drivers fill.
package br.com.jaldazo.sitef.android;

public class PinPadDriverReadResult<T> {
    public boolean error;
    public boolean complete;
    public T data;
}
