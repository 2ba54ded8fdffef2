// Stand-in for the Urano SAT driver's concentrator channel (vendor, not served): plain, called
// members only.
package z0;

public class b_2 {
    boolean concentrador() {
        return true;
    }
}
