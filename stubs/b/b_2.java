// Stand-in for the SatCr driver's channel type (vendor, not served): plain, called members only.
package b;

public abstract class b_2 {
}
