// Stand-in for the SatCr driver's entry point (vendor, not served): plain, called members only.
package b;

public class d_2 {
    public static c_2 a() {
        return new c_2();
    }
}
