// Stand-in for the SatCr driver's factory (vendor, not served): plain, none of its members is called.
package b;

public class c_2 {
}
