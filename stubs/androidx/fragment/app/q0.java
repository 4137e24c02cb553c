// Stand-in name: androidx ListFragment under a shortened name.
package androidx.fragment.app;

public class q0 extends ListFragment {
}
